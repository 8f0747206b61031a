/*
 * Confirmation dialog whose OK button opens the tutorial page through ChargeRingtoneHelper and
 * then cancels itself.
 */
package com.soldaren.ui.charge;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.soldaren.charge.ChargeRingtoneHelper;
import com.soldaren.ringdyd.R;
import com.soldaren.ui.utils.ForceDarkDialog;

public class ChargeSuccessDialog extends ForceDarkDialog implements View.OnClickListener {
    public ChargeSuccessDialog(@NonNull Context context) {
        super(context, R.style.melnodex_dialog_theme);
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view are ignored; onCreate attaches this listener to okButton
        // only.
        if(v.getId() == R.id.okButton){
            ChargeRingtoneHelper.openTeachPage(getContext());
            cancel();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_charge_ringtone_success);
        findViewById(R.id.okButton).setOnClickListener(this);
    }
}
