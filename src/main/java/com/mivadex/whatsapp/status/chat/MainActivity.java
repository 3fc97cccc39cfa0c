/*
 * A single screen for sending a typed message to a ten-character phone number, either as typed
 * (Send) or after adding one to it (Next). Both buttons build an "smsto:" intent carrying the
 * message as the "sms_body" extra and route it to WhatsApp when that package is installed. The
 * number is saved through SharedPrefsManager in onPause and restored in onResume, so it survives
 * leaving the screen. onCreate also prints double-elimination bracket match counts to standard
 * output for 4 up to 256 players.
 */
package com.mivadex.whatsapp.status.chat;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mivadex.whatsapp.status.R;

import java.util.Locale;

public class MainActivity extends AppCompatActivity {

    private EditText etPhno;
    private EditText etMsg;
    private Button btSend;
    private Button btNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_chat);
        etPhno = findViewById(R.id.et_phone_number);
        etMsg = findViewById(R.id.et_message);
        btSend = findViewById(R.id.bt_send);
        btNext = findViewById(R.id.bt_next);
        // Checks only that the text has ten characters, not that they are digits, so letters pass
        // this check and go straight into the URI.
        btSend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String phno = etPhno.getText().toString();
                if (phno.length() == 10) {
                    try {
                    String smstoUri = "smsto:"+phno;
                    Uri uri = Uri.parse(smstoUri);
                    Intent i = new Intent(
                            Intent.ACTION_SENDTO, uri);
                    i.putExtra("sms_body",etMsg.getText().toString());
                    // If the package lookup fails (WhatsApp is not installed), the exception is
                    // swallowed and the intent keeps no package, so any app that handles smsto can
                    // take it.
                    PackageManager packageManager =getPackageManager();
                    try
                    {
                        packageManager.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
                        i.setPackage("com.whatsapp");
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                        // startActivity throws when no app can handle the intent; the outer catch
                        // turns that into the "Failed" toast.
                        startActivity(i);
                    } catch (Exception ae) {

                        ae.printStackTrace();

                        Toast.makeText(MainActivity.this, "Failed", Toast.LENGTH_SHORT).show();
                    }
                } else {

                    Toast.makeText(MainActivity.this, "Failed", Toast.LENGTH_SHORT).show();
                }
            }
        });
        btNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String phno = etPhno.getText().toString();
                if (phno.length() == 10) {
                    try {


                        // Parsing drops leading zeros and throws NumberFormatException on any
                        // non-digit, which the outer catch reports as "Failed".
                        Long phNum= Long.parseLong(phno);
                        // The number is padded back to ten digits, so "0123456789" becomes
                        // "0123456790". 9999999999 still becomes eleven digits.
                        Long newPhNum= phNum+1;
                        etPhno.setText( String.format(Locale.getDefault(),"%010d", newPhNum ));
                        // The URI is read back from the field, so it uses the incremented number
                        // just written into it.
                        String smstoUri = "smsto:"+etPhno.getText().toString();
                        Uri uri = Uri.parse(smstoUri);
                        Intent i = new Intent(
                                Intent.ACTION_SENDTO, uri);
                        i.putExtra("sms_body",etMsg.getText().toString());
                        PackageManager packageManager =getPackageManager();
                        try
                        {
                            packageManager.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
                            i.setPackage("com.whatsapp");
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        startActivity(i);
                    } catch (Exception ae) {

                        ae.printStackTrace();

                        Toast.makeText(MainActivity.this, "Failed", Toast.LENGTH_SHORT).show();
                    }
                } else {

                    Toast.makeText(MainActivity.this, "Failed", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Calls drawDEMatches with 2^2 through 2^8, that is seven sizes: 4, 8, 16, 32, 64, 128 and
        // 256 players.
        for(int i = 2; i<= 8; i++) {
            drawDEMatches((int) Math.pow(2, i));
        }
    }

    /**
     * Saves whatever is in the number field under "PhoneNo", in a store named after the app_name
     * string.
     */
    @Override
    protected void onPause() {
        super.onPause();

        String phno = etPhno.getText().toString();
        SharedPrefsManager.storeStringPreference(MainActivity.this,
                getString(R.string.app_name), "PhoneNo", phno);
    }

    /**
     * Runs after onCreate as well, so the saved number always replaces the field's initial text.
     * When nothing is stored, the field is set to an empty string.
     */
    @Override
    protected void onResume() {

        super.onResume();
        String phno = SharedPrefsManager.retrieveStringPreference(MainActivity.this,
                getString(R.string.app_name), "PhoneNo");

        etPhno.setText(phno);

    }

    /**
     * Prints match counts for a double-elimination bracket and only writes to standard output. For
     * 8 players it prints 15 tournament matches and 7 rounds. The winners bracket has 7 matches
     * and the losers bracket has 6, which gives 13 bracket matches and 15 with the two finals, the
     * same 15 computed at the start.
     */
    public void drawDEMatches(int no_of_players)
    {
        System.out.println(".");
        System.out.println(".");
        System.out.println("####################################### STARTED_DRAW_DOUBLE_ELIMINATION_MATCHES [ "+no_of_players + " PLAYERS ] ####################################");
        System.out.println("WB = Winners Bracket");
        System.out.println("LB = Losers Bracket");
        System.out.println(".");
        System.out.println("Total No. of Players = "+no_of_players);
        // Example: 8 players gives (7 * 2) + 1 = 15.
        int total_tournament_matches = ((no_of_players-1) * 2) + 1;
        System.out.println("Total No. of Tournament Matches = "+ total_tournament_matches);
        // rounds = 2 * log2(players) + 1
        int total_rounds= (int) (Math.log10(no_of_players) / Math.log10(2) * 2 + 1);
        System.out.println("Total No. of Rounds = "+ total_rounds);
        System.out.println("================== WINNERS BRACKET START ===================================");
        int total_matches=0;
        int wb_matches = no_of_players;
        // Halves the match count each round with integer division. For 8 players that gives 4, 2,
        // 1, then 0 for the remaining rounds, so the extra rounds add nothing to the total of 7.
        for(int i= 1; i <= total_rounds; i++)
        {
            wb_matches = wb_matches / 2;
            total_matches += wb_matches;
            System.out.println("round ["+i+"] matches = "+wb_matches +" {Total WB matches = "+total_matches+"}");
        }
        System.out.println("Total WB matches = " + total_matches);
        System.out.println("================== WINNERS BRACKET END ===================================");
        System.out.println("================== LOSERS BRACKET START ===================================");
        // Starts at half the players. Rounds after the first alternate: one round halves the count
        // and uses the halved value, and the next repeats it. For 8 players the rounds give 0, 2,
        // 2, 1, 1, 0, 0, a total of 6.
        int lb_matches = no_of_players/2;
        int total_lb_matches=0;
        int cal_lb=1;
        int lb_matches_round = 0;
        for(int i= 1; i <= total_rounds; i++)
        {

            // cal_lb flips on each round after the first. It is 0 right after a halving round,
            // which tells the next round to reuse lb_matches_round unchanged.
            if(i>1) {
                if (cal_lb != 0) {
                    lb_matches_round = lb_matches / 2;
                    cal_lb = 0;
                } else
                    cal_lb=1;
            }
            else {
                total_lb_matches = 0;
                cal_lb = 1;
                lb_matches_round = 0;
            }

            // The carried lb_matches is halved only on rounds that just computed a new per-round
            // count, so the next halving starts from the value used here.
            if(cal_lb==0)
                lb_matches = lb_matches / 2;

            total_lb_matches += lb_matches_round;
            System.out.println("round ["+i+"] matches = "+lb_matches_round + " {Total LB matches = "+total_lb_matches+"}");
        }
        System.out.println("Total LB matches = " + total_lb_matches);
        System.out.println("=================== LOSERS BRACKET END ================================");
        int total_br_matches= total_matches + total_lb_matches;
        System.out.println("Bracket matches (WB + LB) = ("+total_matches+" + "+total_lb_matches+") = "+ total_br_matches);
        System.out.println("Create one FINAL match between Winner of WB and Winner of LB.");
        System.out.println("If Winner of WB loses FINAL match, create one GRAND FINAL match dynamically based on the result of FINAL match.");
        System.out.println("Total matches (WB + LB + finals) = ("+total_matches+" + "+total_lb_matches+" + 2) = "+(total_br_matches + 2));
        System.out.println("===================================================================================================================");
    }
}
