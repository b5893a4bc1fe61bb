/*
 * Reads a stored-value card over ISO-DEP by sending hex-string APDUs and turning the hex replies
 * into a CardBaseInfo. readCard runs a fixed sequence: select 3F00, read the deposit byte, select
 * 3F01, read file 15 for card number and status, read the balance, then read up to ten records of
 * file 18 into CardTradeDtl objects. Each exchange converts the command with ByteUtils, calls
 * transceive, upper-cases the hex reply and compares its last four characters, the ISO 7816 status
 * word, with 9000. FILTERS and TECHLISTS are static tables shaped for NfcAdapter tech-discovered
 * dispatch, and buildResult formats text as HTML fragments.
 */
package com.android.jieyi.nfc;

import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.tech.IsoDep;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.NfcF;
import android.nfc.tech.NfcV;

import com.android.jieyi.nfc.form.CardBaseInfo;
import com.android.jieyi.nfc.form.CardTradeDtl;

import java.util.ArrayList;
import java.util.List;

import com.aldatra.weex.uitil.ByteUtils;

public final class CardManager {

    /**
     * A single filter for ACTION_TECH_DISCOVERED with any MIME type; it stays null if building it
     * throws in the static block.
     */
    public static IntentFilter[] FILTERS;
    /**
     * Each inner array names one technology, so under Android's tech-list matching a tag offering
     * any one of IsoDep, NfcV, NfcF or MifareClassic qualifies.
     */
    public static String[][] TECHLISTS;
    private static final String SP = "<br/><img src=\"spliter\"/><br/>";

	static{
		// The IntentFilter constructor that takes a MIME type declares MalformedMimeTypeException,
		// hence the try block; any exception is swallowed without logging.
		try{
			TECHLISTS = new String[][] {
				new String[] { IsoDep.class.getName() },
				new String[] { NfcV.class.getName() },
				new String[] { NfcF.class.getName() },
				new String[] { MifareClassic.class.getName()}
			};
			FILTERS = new IntentFilter[] {
					new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED,  "*/*"),
				};

		}
		catch (Exception ef){
		}
	}
	/**
	 * Returns null when title is null; otherwise a bold title, then each non-null message prefixed
	 * with SP, then two line breaks. For example ("A", "x", null, "z") gives "<br/><b>A</b>" + SP
	 * + "x" + SP + "z<br/><br/>".
	 */
	public static String buildResult(String title,String msg1,String msg2,
			String msg3)
	{
		if(title==null)
			return null;
		
		StringBuilder sb=new StringBuilder();
		sb.append("<br/>").append("<b>").append(title).append("</b>");
		if(msg1!=null)
			sb.append(SP).append(msg1);
		if(msg2!=null)
			sb.append(SP).append(msg2);
		if(msg3!=null)
			sb.append(SP).append(msg3);
		sb.append("<br/><br/>");
		return sb.toString();
	}

	/**
	 * Needs a connected IsoDep; transceive errors propagate to the caller.
	 */
	public static CardBaseInfo readCard(IsoDep isoDep) throws Exception {

        CardBaseInfo cardBaseInfo = new CardBaseInfo();

		// 选目录3F00
		String sfiApdu = "00A4000002";
		String fileId = "3f00";
		String apduStr = sfiApdu + fileId;
		System.out.println("send APDU:" + apduStr);

		// 00A4000002 is SELECT by file identifier with a two-byte data field, so appending the
		// identifier completes the command.
		byte[] command_3F00 = ByteUtils.hexStringToBytes(apduStr);
		byte[] result = isoDep.transceive(command_3F00);
		String responseStr = ByteUtils.bytesToHexString(result).toUpperCase();
		System.out.println("responseStr:" + responseStr);

		// A failed status here is only logged and the sequence goes on; a reply shorter than two
		// bytes makes substring throw.
		if (!responseStr.substring(responseStr.length() - 4,
				responseStr.length()).equals("9000")) {
			System.out.println("错误!");
		}

		System.out.println("哈尔滨卡！");
		// 读押金：05文件偏移07处1字节
		apduStr = "00B0850701";
		System.out.println("send APDU:" + apduStr);

		// In READ BINARY, P1 85 has its top bit set so its low five bits pick short file 05; P2 07
		// is the offset and Le 01 asks for one byte.
		byte[] command_0385 = ByteUtils.hexStringToBytes(apduStr);
		result = isoDep.transceive(command_0385);
		responseStr = ByteUtils.bytesToHexString(result).toUpperCase();
		System.out.println("responseStr:" + responseStr);

		// From here a failed status returns the partly filled object; at this point no field is
		// set yet.
		if (!responseStr.substring(responseStr.length() - 4,
				responseStr.length()).equals("9000")) {
			System.out.println("错误!");
            return cardBaseInfo;
		}
        // The deposit stays as the two hex characters of the returned byte.
        cardBaseInfo.setCardDeposit(responseStr.substring(0, 2));
		// 选目录3F01
		fileId = "3F01";
		apduStr = "00A4000002" + fileId;
		System.out.println("send APDU:" + apduStr);

		byte[] command_0501 = ByteUtils.hexStringToBytes(apduStr);
		result = isoDep.transceive(command_0501);
		responseStr = ByteUtils.bytesToHexString(result).toUpperCase();
		System.out.println("responseStr:" + responseStr);

		if (!responseStr.substring(responseStr.length() - 4,
				responseStr.length()).equals("9000")) {
			System.out.println("错误!");
            return cardBaseInfo;
		}
		System.out.println("=============3、读15文件=============");
		// 读15文件
		apduStr = "00B0950000";
		System.out.println("send APDU:" + apduStr);

		byte[] command_0015 = ByteUtils.hexStringToBytes(apduStr);
		result = isoDep.transceive(command_0015);
		responseStr = ByteUtils.bytesToHexString(result).toUpperCase();
		System.out.println("responseStr:" + responseStr);

		if (!responseStr.substring(responseStr.length() - 4,
				responseStr.length()).equals("9000")) {
			System.out.println("错误!");
		}

        // The card number is bytes 12 to 15 kept as hex, followed by bytes 16 to 19 read as a
        // number and written in decimal padded to eight digits; for example "0001E240" becomes
        // "00123456".
        cardBaseInfo.setCardNo(responseStr.substring(24, 32) +
                ByteUtils.padStart(String.valueOf(Long.parseLong(responseStr.substring(32, 40),16)), 8, '0'));
        cardBaseInfo.setCardStatus(responseStr.substring(16,18));
        // The issuer is fixed to the self-issued code rather than read from the card.
        cardBaseInfo.setCardIssue(CardBaseInfo.CARDISSUECODE_SELF_HEB);
        cardBaseInfo.setCardIssueDesc(CardBaseInfo.cardCityMap.get(CardBaseInfo.CARDISSUECODE_SELF_HEB));

		System.out.println("=============4、读余额=============");
		// 读余额
		apduStr = "805C000204";
		System.out.println("send APDU:" + apduStr);

		byte[] command_805c = ByteUtils.hexStringToBytes(apduStr);
		result = isoDep.transceive(command_805c);
		responseStr = ByteUtils.bytesToHexString(result).toUpperCase();
		System.out.println("responseStr:" + responseStr);

		if (!responseStr.substring(responseStr.length() - 4,
				responseStr.length()).equals("9000")) {
			System.out.println("错误!");
		}

        // The first four bytes are stored in decimal, e.g. "000003E8" becomes "1000"; values from
        // 80000000 up exceed int and make parseInt throw NumberFormatException.
        cardBaseInfo.setCardSrc(String.valueOf(Integer.parseInt(responseStr.substring(0,8),16)));

		System.out.println("=============5、读交易记录=============");
		// sfi:18 calsfiStrWhenReadRecord
		List<CardTradeDtl> tradeDtls = new ArrayList<CardTradeDtl>();

        // The index padded to two decimal digits reads the same as hex below ten, so P1 runs from
        // 00 to 09.
        for (int i = 0; i < 10; i++)
        {
            apduStr = "00B2" + ByteUtils.padStart(String.valueOf(i), 2, '0')
                    + calsfiStrWhenReadRecord("18") + "00";
            System.out.println("send APDU:" + apduStr);

            byte[] command = ByteUtils.hexStringToBytes(apduStr);
            result = isoDep.transceive(command);
            responseStr = ByteUtils.bytesToHexString(result).toUpperCase();
            System.out.println("responseStr:" + responseStr);

            // A failing record is skipped, so the list can hold fewer than ten entries, in the
            // order of the record numbers that succeeded.
            if (!responseStr.substring(responseStr.length() - 4,
                    responseStr.length()).equals("9000")) {
                System.out.println("错误!");
            } else {
                // generalFromAPDUResJilinLocal returns a new object; the blank receiver only
                // carries the call.
                tradeDtls.add(new CardTradeDtl().generalFromAPDUResJilinLocal(responseStr
                        .substring(0, responseStr.length() - 4)));

            }
        }

        cardBaseInfo.setCardTradeDtls(tradeDtls);

		return cardBaseInfo;


	}

	/**
	 * 发送APDU
	 */
	public static String sendAPDU(IsoDep isoDep, String tmpAPDU)
			throws Exception {

		// Sends the command unchanged and returns the upper-case hex reply including its status
		// word, which is not checked here.
		String apduStr = tmpAPDU;

		byte[] command_3F00 = ByteUtils.hexStringToBytes(apduStr);
		byte[] result = isoDep.transceive(command_3F00);
		String responseStr = ByteUtils.bytesToHexString(result).toUpperCase();
		return responseStr;
	}

	/**
	 * Reads the whole file named by a short identifier with READ BINARY and returns the data
	 * without the status word; a failure is only logged, and a reply holding just a status word
	 * yields an empty string.
	 */
	public static String selectFile(IsoDep isoDep, String fileId)
			throws Exception {
		System.out.println("=============开始选择" + fileId + "文件=============");

		String apduStr = "00B0" + calsfiStrWhenReadFile(fileId) + "0000";
		System.out.println("send APDU:" + apduStr);

		byte[] command = ByteUtils.hexStringToBytes(apduStr);
		byte[] result = isoDep.transceive(command);
		String responseStr = ByteUtils.bytesToHexString(result).toUpperCase();
		System.out.println("responseStr:" + responseStr);

		if (!responseStr.substring(responseStr.length() - 4,
				responseStr.length()).equals("9000")) {
			System.out.println("错误!");
		}
		return responseStr.substring(0, responseStr.length() - 4);
	}

	/**
	 * Builds the READ BINARY P1 byte from the first byte of fileId: keep its low five bits, set
	 * the top bit. For "15": 0x15 & 0x1F = 0x15, | 0x80 = 0x95.
	 */
	private static String calsfiStrWhenReadFile(String fileId) {
		return ByteUtils.bytesToHexString(new byte[] { (byte) ((byte) (ByteUtils
				.hexStringToBytes(fileId)[0] & 0x1F) | 0x80) });
	}

	/**
	 * Builds the READ RECORD P2 byte: the identifier moves into the top five bits and 0x04 tells
	 * the card that P1 is a record number. For "18": 0x18 << 3 = 0xC0, | 0x04 = 0xC4.
	 */
	private static String calsfiStrWhenReadRecord(String fileId) {
		return ByteUtils
				.bytesToHexString(new byte[] { (byte) ((ByteUtils
						.hexStringToBytes(fileId)[0] << 3) | 0x04) });
	}
}
