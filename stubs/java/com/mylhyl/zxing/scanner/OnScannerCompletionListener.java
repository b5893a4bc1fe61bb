package com.mylhyl.zxing.scanner;

// Stand-in for the mylhyl zxing scanner (not served): the listener that ScannerView calls.

import android.graphics.Bitmap;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;

public interface OnScannerCompletionListener {
    void onScannerCompletion(Result rawResult, ParsedResult parsedResult, Bitmap barcode);
}
