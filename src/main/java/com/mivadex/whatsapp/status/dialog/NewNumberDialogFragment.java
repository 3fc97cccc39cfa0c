/*
 * A dialog that collects a country code, a mobile number and an optional message, then opens a
 * WhatsApp chat through an api.whatsapp.com "send" link. The open button checks that both number
 * fields are filled in, joins them with a space and hands them to openWhatsApp together with the
 * message. The dialog closes after any open attempt that passes the checks, and also when the
 * close icon is tapped.
 */
package com.mivadex.whatsapp.status.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.mivadex.whatsapp.status.R;

import java.net.URLEncoder;

public class NewNumberDialogFragment extends DialogFragment {

    private Button btOpenChat;
    private ImageView ivClose;
    private EditText etCountryCode;
    private EditText etMobileNumber;
    private EditText etMessage;

    @Override

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the dialog's layout. The views are looked up afterwards in onViewCreated.
        return inflater.inflate(R.layout.fragment_dialog_new_number, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        btOpenChat = view.findViewById(R.id.bt_open_chat);
        ivClose = view.findViewById(R.id.iv_close);
        etCountryCode = view.findViewById(R.id.et_country_code);
        etMobileNumber = view.findViewById(R.id.et_mobile_number);
        etMessage = view.findViewById(R.id.et_message);

        btOpenChat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The checks only look for empty fields; any non-empty text is accepted as a code
                // or number.
                if (etCountryCode.getText().toString().isEmpty()) {

                    Toast.makeText(getContext(), "Invalid County Code", Toast.LENGTH_SHORT).show();
                    return ;
                } else if (etMobileNumber.getText().toString().isEmpty()) {

                    Toast.makeText(getContext(), "Invalid Mobile Number", Toast.LENGTH_SHORT).show();
                    return ;
                }

                // Example: code "91" and number "9876543210" become "91 9876543210".
                final String phoneNumber = etCountryCode.getText().toString() + " " + etMobileNumber.getText().toString();
                final String message = etMessage.getText().toString();
                openWhatsApp(phoneNumber, message);
                // Runs whether or not WhatsApp could be opened; any failure is reported only by a
                // toast.
                dismiss();
            }
        });

        ivClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dismiss();
            }
        });
    }

    private void openWhatsApp(String phoneNumber, String text) {

        try {

            PackageManager packageManager = getActivity().getPackageManager();
            Intent i = new Intent(Intent.ACTION_VIEW);

            // Only the message is URL-encoded as UTF-8; the phone number goes into the URL as it
            // was built.
            String url = "https://api.whatsapp.com/send?phone=" + phoneNumber + "&text=" + URLEncoder.encode(text, "UTF-8");
            i.setPackage("com.whatsapp");
            i.setData(Uri.parse(url));

            // resolveActivity returns null when no installed activity in com.whatsapp handles the
            // link, so the toast appears instead of a crash.
            if (i.resolveActivity(packageManager) != null) {

                startActivity(i);
            } else {

                Toast.makeText(getContext(),"WhatsApp not available", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {

            // Catches any exception thrown while building or starting the intent, including a null
            // activity, logs it and shows the same "WhatsApp not available" toast.
            Log.e("ERROR WHATSAPP",e.toString());
            Toast.makeText(getContext(),"WhatsApp not available", Toast.LENGTH_SHORT).show();
        }
    }
}
