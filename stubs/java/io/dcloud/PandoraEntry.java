// Stand-in for the entry activity of the other host program (not in the tree),
// which PrivacyStatementActivity opens once the consent is given: a plain screen that names itself.
package io.dcloud;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class PandoraEntry extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("PandoraEntry");
        setContentView(text);
    }
}
