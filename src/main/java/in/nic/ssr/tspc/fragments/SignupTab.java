/*
 * Runs a three-step sign-up inside one layout by switching which of three sections is visible:
 * registration details, OTP entry, then MPIN entry. Registering re-reads and validates name,
 * mobile, email and gender, saves them to the "UserDetails" preferences, and reveals the OTP
 * section, whose submit handler is only attached at that point. A matching OTP moves on to the
 * MPIN section, where the button checks the MPIN length and that both entries match. The OTP and
 * MPIN fields each get an eye icon that toggles masking, and form values live in instance strings
 * shared by the listeners.
 */
package in.nic.ssr.tspc.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;

import in.nic.ssr.tspc.R;
import in.nic.ssr.tspc.utilities.Utility;

public class SignupTab extends Fragment {
    EditText ed_name, ed_mobile, ed_email, ed_otp, ed_mpin, ed_confirm_mpin;
    RadioGroup rg_gender;
    Button btn_register, btn_otp_submit, btn_mpin_verify;
    RadioButton rd_female, rd_male, rd_others;
    LinearLayoutCompat linear_register_otp, linear_register_login, linear_mpin_verif;
    TextView txt_header;
    /**
     * These flags track whether each field is unmasked; they start false, so the first tap on the
     * icon reveals the text.
     */
    boolean otpVisible, mpinVisible;
    String imei = "", name = "", mobile = "", email = "", gender = "",
            mpinFromServer = "", old_mpin = "", user_type = "",
            dept_user = "", ofc_code = "", otp = "", mpin = "", confirm_mpin = "";
    /**
     * Stays "" when the host intent has no extras; if extras exist but lack this key,
     * getStringExtra returns null.
     */
    String isFromLoginAuth = "";
    TextView toolbar_title;

    public SignupTab() {
        // Required empty public constructor
    }

    public static SignupTab newInstance() {
        return new SignupTab();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_signup_tab, container, false);

        initFormViews(view);
        eyeButtonHandling();

        // Read from the host activity's intent, not from fragment arguments.
        if (getActivity().getIntent().getExtras() != null) {
            isFromLoginAuth = getActivity().getIntent().getStringExtra("isFromLoginAuth");
        }

        ed_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit; only a valid value updates name, while an invalid one
                // shows the error and leaves the last valid value in place.
                String name_value = Utility.validPattern_General(ed_name.getText().toString().trim());
                if (name_value.equals("not valid")) {
                    ed_name.setError("Name should be Alphabets");
                } else {
                    name = ed_name.getText().toString().trim();
                }
            }
        });

        // Maps the checked button to a gender string; validate rejects an empty gender, so a
        // choice is required.
        rg_gender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup rGroup, int checkedId) {
                if (checkedId == R.id.rd_male) {
                    gender = "Male";
                } else if (checkedId == R.id.rd_female) {
                    gender = "Female";
                } else if (checkedId == R.id.rd_others) {
                    gender = "Others";
                }
            }
        });

        btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fields are re-read on click, so validate checks the current text even when the
                // watcher skipped an invalid name.
                name = ed_name.getText().toString().trim();
                mobile = ed_mobile.getText().toString().trim();
                email = ed_email.getText().toString().trim();
                if (validate()) {
                    onSuccessRegister();
                }
            }
        });

        return view;
    }

    /**
     * Turns the right-hand drawable of the OTP and MPIN fields into a show/hide toggle by
     * hit-testing touch releases.
     */
    private void eyeButtonHandling() {
        //show and hide otp
        ed_otp.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // index 2 is the right-hand (eye) compound drawable
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    // A release counts as an icon tap when x is at or past the width minus the
                    // icon width; for example, a width of 600 and an icon of 48 means x must be
                    // 552 or more.
                    if(event.getX() >= (ed_otp.getWidth() - ed_otp.getCompoundDrawables()[2].getBounds().width())) {
                        // Changing the transformation method moves the cursor, so the selection
                        // end is saved here and restored after the switch.
                        int selection = ed_otp.getSelectionEnd();
                        if (otpVisible) {
                            ed_otp.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_baseline_visibility_off_24, 0);
                            ed_otp.setTransformationMethod(PasswordTransformationMethod.getInstance());
                            otpVisible = false;
                        } else {
                            ed_otp.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,R.drawable.ic_baseline_visibility_24, 0);
                            ed_otp.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                            otpVisible = true;
                        }
                        ed_otp.setSelection(selection);
                        // Returning true consumes the icon tap; other touches return false so the
                        // EditText handles them normally.
                        return true;
                    }
                }
                return false;
            }
        });

        //show and hide mpin
        ed_mpin.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // index 2 is the right-hand (eye) compound drawable
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    // Uses the same right-edge hit test and cursor restore as the OTP field, with
                    // its own visibility flag.
                    if(event.getX() >= (ed_mpin.getWidth() - ed_mpin.getCompoundDrawables()[2].getBounds().width())) {
                        int selection = ed_mpin.getSelectionEnd();
                        if (mpinVisible) {
                            ed_mpin.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_baseline_visibility_off_24, 0);
                            ed_mpin.setTransformationMethod(PasswordTransformationMethod.getInstance());
                            mpinVisible = false;
                        } else {
                            ed_mpin.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,R.drawable.ic_baseline_visibility_24, 0);
                            ed_mpin.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                            mpinVisible = true;
                        }
                        ed_mpin.setSelection(selection);
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Saves the validated details, then moves the form to the OTP step.
     */
    private void onSuccessRegister() {
        SharedPreferences.Editor editor=getActivity().getSharedPreferences("UserDetails", Context.MODE_PRIVATE).edit();
        editor.putString("name", name);
        editor.putString("mobile", mobile);
        editor.putString("email", email);
        editor.putString("gender", gender);
        // commit writes synchronously, before the sections are swapped.
        editor.commit();

        linear_register_login.setVisibility(View.GONE);
        linear_register_otp.setVisibility(View.VISIBLE);
        txt_header.setText("OTP Verification");

        // Attached each time registration succeeds, replacing any earlier listener on the button.
        btn_otp_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String entered_otp = ed_otp.getText().toString().trim();
                if (entered_otp.length() == 0) {
                    ed_otp.requestFocus();
                    ed_otp.setError("Please enter OTP");
                } else {
                    // Compares the entered OTP with the otp field, ignoring case; a mismatch gives
                    // no feedback.
                    if (entered_otp.equalsIgnoreCase(otp)) {
                        Toast.makeText(getContext(), "OTP Verified", Toast.LENGTH_SHORT).show();
                        mpinVerification();
                    }
                }
            }
        });
    }

    /**
     * Hides both earlier sections so only MPIN entry is visible.
     */
    private void mpinVerification() {
        linear_register_login.setVisibility(View.GONE);
        linear_register_otp.setVisibility(View.GONE);
        linear_mpin_verif.setVisibility(View.VISIBLE);
        txt_header.setText("MPIN Creation");

        btn_mpin_verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mpin = ed_mpin.getText().toString().trim();
                confirm_mpin = ed_confirm_mpin.getText().toString().trim();

                // Anything shorter than 6 characters, empty included, is rejected; for example,
                // "12345" fails.
                if (mpin.length() == 0 || mpin.length() < 6) {
                    ed_mpin.requestFocus();
                    ed_mpin.setError("Please enter 6 digit mPIN");

                } else if (ed_confirm_mpin.length() == 0) {
                    ed_confirm_mpin.requestFocus();
                    ed_confirm_mpin.setError("Please enter confirm mPIN");
                } else if (!mpin.equalsIgnoreCase(confirm_mpin)) {
                    Utility.getAlert_Info(getContext(), "Confirm mPIN not matched with mPIN");
                }
            }
        });
    }

    /**
     * Checks fields in a fixed order and returns false at the first failure, after focusing or
     * alerting on it; true only when every check passes.
     */
    private boolean validate() {
        if (name.length() == 0) {
            ed_name.requestFocus();
            ed_name.setError("Please enter Remitter Name");
            return false;
        } else if (name.length() > 100) {
            ed_name.requestFocus();
            Utility.getAlert_Info(getContext(), "Remitter Name length should not exceed 100 characters.");
            return false;
        }
        if (ed_name.length() != 0) {
            String name_value = Utility.validPattern_General(ed_name.getText().toString().trim());
            // Utility.validPattern_General returns the string "not valid" for a rejected name.
            if (name_value.equals("not valid")) {
                ed_name.requestFocus();
                ed_name.setError("Name should be alphabets");
                return false;
            }
        }
        if (mobile.length() == 0) {
            ed_mobile.requestFocus();
            ed_mobile.setError("Please enter Remitter Mobile Number");
            return false;
        } else if (!Utility.mobileNoValidator(mobile)) {
            ed_mobile.requestFocus();
            ed_mobile.setError("Please enter valid Mobile No");
            return false;
        } else if (email.length() == 0) {
            ed_email.requestFocus();
            ed_email.setError("Please enter Mobile Email-Id");
            return false;
        } else if (!Utility.isValidEmail(email)) {
            ed_email.requestFocus();
            ed_email.setError("Please enter valid Email-Id");
            return false;
        } else if (gender.length() == 0) {
            Utility.getAlertMsgSelect(getContext(), "Gender");
            return false;
        }
        return true;
    }

    /**
     * Must run before any listener is attached, because every listener reads these view fields.
     */
    private void initFormViews(View view) {
        ed_name = view.findViewById(R.id.ed_name);
        ed_mobile = view.findViewById(R.id.ed_mobile);
        ed_email = view.findViewById(R.id.ed_email);
        rd_female = view.findViewById(R.id.rd_female);
        rd_male = view.findViewById(R.id.rd_male);
        rd_others = view.findViewById(R.id.rd_others);
        rg_gender = view.findViewById(R.id.rg_gender);
        btn_register = view.findViewById(R.id.btn_register);
        btn_otp_submit = view.findViewById(R.id.btn_otp_submit);
        linear_register_otp = view.findViewById(R.id.linear_register_otp);
        ed_otp = view.findViewById(R.id.ed_otp);
        linear_register_login = view.findViewById(R.id.linear_register_login);
        linear_mpin_verif = view.findViewById(R.id.linear_mpin_verif);
        btn_mpin_verify = view.findViewById(R.id.btn_mpin_verify);
        ed_mpin = view.findViewById(R.id.ed_mpin);
        ed_confirm_mpin = view.findViewById(R.id.ed_confirm_mpin);
        txt_header = view.findViewById(R.id.txt_header);
    }

    public interface OnFragmentInteractionListener {
    }
}
