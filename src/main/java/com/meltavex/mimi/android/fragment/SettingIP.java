/*
 * Lets the user choose the server base address: a radio group picks between the address shown in
 * defaultIpText and the one typed into customIpEdit. Each choice writes the address into the
 * static ServiceProvider.baseUrl, stores it under "ip" in the set_ip preferences and shows it in
 * currentIpText. onStop repeats this for whichever radio is checked, so text edited after a radio
 * was selected is still applied when the screen is left.
 */
package com.meltavex.mimi.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.meltavex.mimi.android.R;
import com.meltavex.mimi.android.service.ServiceProvider;

public class SettingIP extends Activity{

    RadioButton defaultIpRadio;
    TextView defaultIpText;
    EditText customIpEdit;
    TextView currentIpText;
    private RadioButton customIpRadio;
    /**
     * Created once in onCreate and reused for every commit below.
     */
    SharedPreferences.Editor prefsEditor;
    private RadioGroup radioGroup;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_setting_ip);
        prefs = this.getSharedPreferences("set_ip", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        radioGroup = (RadioGroup) this.findViewById(R.id.radio_group);
        defaultIpRadio = (RadioButton) this.findViewById(R.id.radio_default_ip);
        customIpRadio = (RadioButton) this.findViewById(R.id.radio_set_ip);
        defaultIpText = (TextView) this.findViewById(R.id.default_ip);
        customIpEdit = (EditText) this.findViewById(R.id.custom_ip);
        currentIpText = (TextView) this.findViewById(R.id.current_ip);
        // Shows the address in use when the screen opens.
        currentIpText.setText(ServiceProvider.baseUrl);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Fires only when the selection changes and reads customIpEdit at that moment;
                // text typed after choosing the custom radio is picked up only in onStop.
                if (i == defaultIpRadio.getId()) {
                    ServiceProvider.baseUrl = defaultIpText.getText().toString();
                    prefsEditor.putString("ip", defaultIpText.getText().toString()).commit();
                    currentIpText.setText(defaultIpText.getText().toString());
                } else {
                    //  set ip
                    ServiceProvider.baseUrl = customIpEdit.getText().toString();
                    prefsEditor.putString("ip", customIpEdit.getText().toString()).commit();
                    currentIpText.setText(customIpEdit.getText().toString());
                }
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // With neither radio checked, nothing is saved and baseUrl keeps its value.
        if(defaultIpRadio.isChecked()) {

            ServiceProvider.baseUrl = defaultIpText.getText().toString();
            prefsEditor.putString("ip", defaultIpText.getText().toString()).commit();
            currentIpText.setText(defaultIpText.getText().toString());

        } else if(customIpRadio.isChecked()) {

            ServiceProvider.baseUrl = customIpEdit.getText().toString();
            prefsEditor.putString("ip", customIpEdit.getText().toString()).commit();
            currentIpText.setText(customIpEdit.getText().toString());
        }
    }
}
