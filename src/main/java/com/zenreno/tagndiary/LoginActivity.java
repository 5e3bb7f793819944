/*
 * Shows a lock screen that sets up, checks or unlocks with a numeric passcode and, optionally, a
 * fingerprint, chosen by the mode int in the launching intent. onCreate reads that mode into
 * initMode, picks which of the passcode and fingerprint views to show, and wires the keypad and
 * the Reprint listener. Keypad taps go through appendNumber, which keeps the real digits in value
 * and puts only mask characters into the two text fields. When a field reaches
 * Utils.PASSWORD_LENGTH, its text watcher posts checkPassword, which compares or records value and
 * then resets the entry. goToNextPhase, reached from checkPassword or a fingerprint match, either
 * moves setup to its confirm step or updates shared flags, preferences and the result, then
 * finishes.
 */
package com.zenreno.tagndiary;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenreno.sqlite.table.Cover;
import com.zenreno.sync.GoogleDriveUtils;
import com.zenreno.utils.PathUtils;
import com.zenreno.utils.Utils;
import com.github.ajalt.reprint.core.AuthenticationFailureReason;
import com.github.ajalt.reprint.core.AuthenticationListener;
import com.github.ajalt.reprint.core.Reprint;
import com.github.hujiaweibujidao.wava.Techniques;
import com.github.hujiaweibujidao.wava.YoYo;

public class LoginActivity extends BaseActivity {
    private RelativeLayout password_input;
    private TextView info_fp;
    private View fingerprintView, passwordView;
    private TextView passwordForm, passwordConfirmForm;
    /**
     * passwordString is the passcode handed in by the caller. currentPassword is what entered
     * digits are compared with: initPassword copies passwordString into it, and during setup the
     * first entry replaces it.
     */
    private String passwordString, currentPassword;

    private ImageView password_01, password_02, password_03, password_04;
    private ImageView action_01, action_02;
    public static final String PASSWORD = "password";
    public static final String RESULT_PASSWORD = "resultPassword";

    /**
     * MODE_* values arrive in the intent and PHASE_* values drive the switches. They share the
     * numbers 1, 2, 5 and 7, so initPassword can copy initMode straight into currentMode, and
     * MODE_CHECK_PASSWORD equals PHASE_CONFIRM_PASSWORD.
     */
    public static final String MODE = "btn_mode";
    public static final int MODE_INIT_PASSWORD = 1;
    public static final int MODE_CHECK_PASSWORD = 2;
    public static final int MODE_LOGIN = 5;
    public static final int MODE_FINGERPRINT = 7;

    public static final int PHASE_INPUT_PASSWORD = 1;
    public static final int PHASE_CONFIRM_PASSWORD = 2;
    public static final int PHASE_LOGIN = 5;
    public static final int PHASE_FINGERPRINT = 7;


    /**
     * This is the phase that appendNumber, checkPassword and goToNextPhase switch on. When
     * initMode is MODE_FINGERPRINT, initPassword is not called, so it keeps this start value and a
     * fingerprint match runs the confirm branch of goToNextPhase.
     */
    private int currentMode = PHASE_CONFIRM_PASSWORD; //초기화된 모드
    /**
     * Fixed once onCreate reads it from the intent. appendNumber and the backspace handler test it
     * to tell a plain check (2) from the confirm step of setup (1), which types into the separate
     * confirm field.
     */
    private int initMode = PHASE_CONFIRM_PASSWORD; //버튼 동작으로 실행된 모드 (매개변수) 여기서 모드는 메소드의 동작모드!
    /**
     * Holds the digits typed so far. The text fields hold one mask character per digit, so
     * comparisons use this string.
     */
    private String value = "";
    /**
     * True from start() until onPause cancels the listener, so onResume does not start a second
     * one.
     */
    private boolean running = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        findViews();
        clickListener();

        //추가로 초기화로 전달 된 모드가 있는지 체크
        Intent iLogin = getIntent();
        // An intent without the extra is treated as a passcode check.
        initMode = iLogin.getIntExtra(MODE, PHASE_CONFIRM_PASSWORD);
        passwordString = iLogin.getStringExtra(PASSWORD); //여기서 패스워드는 기존의 초기화로 전달 된 패스워드값

        if (initMode == MODE_INIT_PASSWORD) {
            fingerprintView.setVisibility(View.GONE);
            passwordView.setVisibility(View.VISIBLE);
            findViewById(R.id.login_action_layout).setVisibility(View.GONE);
            LoginPassword(); //Password 초기화 설정
        } else if (initMode == MODE_FINGERPRINT) {
            fingerprintView.setVisibility(View.VISIBLE);
            passwordView.setVisibility(View.GONE);
            findViewById(R.id.login_action_layout).setVisibility(View.GONE);
            LoginFingerprint();

        } else {
            // For check or login with fingerprint enabled, both entry paths are set up. The
            // isStartMode preference (1, fingerprint, by default) picks which view shows first.
            if (Utils.pref.getBoolean("LOGIN_FINGERPRINT", false)) { //지문 인식을 사용할 경우
                boolean isStartMode = Utils.pref.getInt("isStartMode", 1) == 1;
                fingerprintView.setVisibility(isStartMode ? View.VISIBLE : View.GONE);
                passwordView.setVisibility(isStartMode ? View.GONE : View.VISIBLE);
                action_02.setImageResource(isStartMode ? R.drawable.ic_login_password : R.drawable.ic_login_fingerprint);
                LoginFingerprint();
                LoginPassword(); //password 모드 초기화 설정

            } else { //암호만 적용할 경우
                onlyPasswordView();
                LoginPassword();
            }
        }
        //login avatar image 초기화 설정
        if (Utils.pref.getBoolean("login_photo", false))
            initLoginAvatar();
    }

    private ImageView iv_avatar;
    private void findViews() {
        iv_avatar = findViewById(R.id.login_avatar);
        passwordView = findViewById(R.id.passwordView);
        fingerprintView = findViewById(R.id.fingerprintView);
        password_input = findViewById(R.id.password_input);
        info_fp = findViewById(R.id.info_fingerprint);
        action_01 = findViewById(R.id.login_action_01);
        action_02 = findViewById(R.id.login_action_02);
    }

    private void clickListener(){
        // Switches between the two entry views with a 400 ms cross-fade and sets the icon to the
        // method that was showing before the tap.
        action_02.setOnClickListener(view -> {
            if (passwordView.getVisibility() == View.VISIBLE) {
                Utils.crossFadeAnimation(fingerprintView, passwordView, 400);
                action_02.setImageResource(R.drawable.ic_login_password);
            } else {
                Utils.crossFadeAnimation(passwordView, fingerprintView, 400);
                action_02.setImageResource(R.drawable.ic_login_fingerprint);
            }
        });
        action_01.setOnClickListener(view -> Utils.sendEmail(this));

        // Holding the avatar for 5 seconds runs run; lifting the finger or a cancelled gesture
        // before then removes the pending callback. Returning true consumes the gesture, so the
        // later UP and CANCEL events are delivered here.
        Handler handler = new Handler();
        iv_avatar.setOnTouchListener((view, motionEvent) -> {
            switch(motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    //손가락이 눌리는 순간, 5초후 run 실행 예약
                    handler.postDelayed(run, 5000);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    handler.removeCallbacks(run);
                    break;
                case MotionEvent.ACTION_UP:
                    //손가락이 떨어지는 순간, 예약된 run 취소
                    handler.removeCallbacks(run);
                    break;
            }
            return true;
        });
    }

    /**
     * Loads the avatar named by cover row 1 from local storage if the file exists; otherwise it
     * downloads the file from Google Drive first.
     */
    private void initLoginAvatar() {
        Cover cover = Utils.db.getCover(1);
        if (cover != null) {
            String path = PathUtils.DIRECTORY_IMAGE + cover.getAvatar();
            if (!TextUtils.isEmpty(path)) {
                //local 존재 여부 확인 후 이미 local에 파일이 존재한다면 그대로 setting
                if (PathUtils.fileExists(path)) {
                    Utils.setImageGlide(Glide.with(this), iv_avatar, path, R.drawable.ic_login_lock_n);
                } else { //없다면 다운로드 한 후 setting
                    new GoogleDriveUtils.GDriveDownload(this, cover.getAvatar()) {
                        @Override
                        protected void onPostExecute(final Boolean success) {
                            // The download completes asynchronously, so the image is applied only
                            // if it succeeded and the activity is still valid by then.
                            if (success && Utils.isValidActivity(con)) {
                                Utils.setImageGlide(Glide.with(LoginActivity.this), iv_avatar, path,
                                        R.drawable.ic_login_lock_n);
                            }
                        }
                    }.execute();
                }
            }
        }
    }

    /**
     * Binds the four dot indicators before the keypad is wired, since appendNumber and
     * checkPassword toggle them.
     */
    private void LoginPassword() {
        password_01 = findViewById(R.id.password_01);
        password_02 = findViewById(R.id.password_02);
        password_03 = findViewById(R.id.password_03);
        password_04 = findViewById(R.id.password_04);
        initPassword();
        initKeyboard();
    }

    /**
     * Starts entry in the mode passed in, with the caller's passcode as the value to compare
     * against.
     */
    private void initPassword() {
        currentMode = initMode; //초기화 실행 모드로 변경
        currentPassword = passwordString; //초기화로 전달 된 패스워드 설정
        passwordForm = findViewById(R.id.edit_password);
        passwordForm.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Once the masked field holds a full passcode, checkPassword is posted 200 ms later,
            // which leaves the filled dots on screen briefly before it clears them.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (passwordForm.getText().toString().length() == Utils.PASSWORD_LENGTH)
                    new Handler().postDelayed(passwordRunnable, 200);
            }

            public void afterTextChanged(Editable s) {
            }
        });

        passwordConfirmForm = findViewById(R.id.confirm_password);
        passwordConfirmForm.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // The same trigger for the confirm field, which is filled during the second step of
            // setup.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (passwordConfirmForm.getText().toString().length() == Utils.PASSWORD_LENGTH)
                    new Handler().postDelayed(passwordRunnable, 200);
            }

            public void afterTextChanged(Editable s) {
            }
        });
    }

    //keyboard 모드 설정
    private void initKeyboard() {
        value = ""; //여기서 value는 ui상에서 입력한 password

        TextView button1 = findViewById(R.id.button1);
        TextView button2 = findViewById(R.id.button2);
        TextView button3 = findViewById(R.id.button3);
        TextView button4 = findViewById(R.id.button4);
        TextView button5 = findViewById(R.id.button5);
        TextView button6 = findViewById(R.id.button6);
        TextView button7 = findViewById(R.id.button7);
        TextView button8 = findViewById(R.id.button8);
        TextView button9 = findViewById(R.id.button9);
        TextView button0 = findViewById(R.id.button0);
        ImageView buttonPrev = findViewById(R.id.buttonPrev);

        button1.setOnClickListener(v -> appendNumber("1"));
        button2.setOnClickListener(v -> appendNumber("2"));
        button3.setOnClickListener(v -> appendNumber("3"));
        button4.setOnClickListener(v -> appendNumber("4"));
        button5.setOnClickListener(v -> appendNumber("5"));
        button6.setOnClickListener(v -> appendNumber("6"));
        button7.setOnClickListener(v -> appendNumber("7"));
        button8.setOnClickListener(v -> appendNumber("8"));
        button9.setOnClickListener(v -> appendNumber("9"));
        button0.setOnClickListener(v -> appendNumber("0"));

        // Backspace removes one mask character and the matching last digit of value. In setup's
        // confirm step the main field is already empty after checkPassword's reset, so the
        // character comes from the confirm field instead.
        buttonPrev.setOnClickListener(v -> {
            String s = passwordForm.getText().toString();
            if(s.length() > 0) {
                String subS = new StringBuilder(s).deleteCharAt(s.length() - 1).toString();
                passwordForm.setText(subS);
                value = new StringBuilder(value).deleteCharAt(value.length() - 1).toString();
            }

            if (currentMode == PHASE_CONFIRM_PASSWORD && initMode != PHASE_CONFIRM_PASSWORD) {
                String subS2 = passwordConfirmForm.getText().toString();
                if (subS2.length() > 0) {
                    String subS22 = new StringBuilder(subS2).deleteCharAt(subS2.length() - 1).toString();
                    passwordConfirmForm.setText(subS22);
                    value = new StringBuilder(value).deleteCharAt(value.length() - 1).toString();
                }
            }

           // Hides the highest visible dot among dots 1 to 3, checking from the third downward.
           if(password_03.getVisibility() == View.VISIBLE)
                password_03.setVisibility(View.INVISIBLE);
            else if(password_02.getVisibility() == View.VISIBLE)
                password_02.setVisibility(View.INVISIBLE);
            else if(password_01.getVisibility() == View.VISIBLE)
                password_01.setVisibility(View.INVISIBLE);
        });
    }

    /**
     * Adds one digit. The next hidden dot is shown in the order 1, 2, 3, 4, and one mask character
     * goes into the field for the current step, whose watcher starts the check when the length is
     * reached. For example, with dots 1 and 2 showing, a tap shows dot 3.
     */
    void appendNumber(String s) {
        value += s;
        if(password_03.getVisibility() == View.VISIBLE)
            password_04.setVisibility(View.VISIBLE);
        else if(password_02.getVisibility() == View.VISIBLE)
            password_03.setVisibility(View.VISIBLE);
        else if(password_01.getVisibility() == View.VISIBLE)
            password_02.setVisibility(View.VISIBLE);
        else
            password_01.setVisibility(View.VISIBLE);

        switch (currentMode) {
            case PHASE_INPUT_PASSWORD:
                passwordForm.setText(passwordForm.getText() + "●");
                break;
            // A plain check (initMode 2) types into the main field; setup's confirm step types
            // into the confirm field.
            case PHASE_CONFIRM_PASSWORD:
                if (initMode == PHASE_CONFIRM_PASSWORD)
                    passwordForm.setText(passwordForm.getText() + "●");
                else
                    passwordConfirmForm.setText(passwordConfirmForm.getText() + "●");
                break;
            case PHASE_LOGIN:
                passwordForm.setText(passwordForm.getText() + "●");
                break;
        }
    }

    private Runnable passwordRunnable = this::checkPassword;

    /**
     * Evaluates a completed entry. In setup's first step any entry is accepted; in the confirm and
     * login phases value must equal currentPassword, and a mismatch shakes the keypad area.
     */
    private void checkPassword() {
        switch(currentMode){
            case PHASE_INPUT_PASSWORD:
                goToNextPhase(0);
                break;
            case PHASE_CONFIRM_PASSWORD:
                if(currentPassword.equals(value))
                    goToNextPhase(0);
                else shakeAnimation(password_input); //password 비밀번호를 잘못입력했을 경우 에니메이션
                break;
            case PHASE_LOGIN:
                if(currentPassword.equals(value))
                    goToNextPhase(0);
                else shakeAnimation(password_input);
                break;
        }
        // Whatever the outcome, the next attempt starts empty. This runs after goToNextPhase has
        // already copied value during setup, so clearing here does not lose it.
        password_01.setVisibility(View.INVISIBLE);
        password_02.setVisibility(View.INVISIBLE);
        password_03.setVisibility(View.INVISIBLE);
        password_04.setVisibility(View.INVISIBLE);
        passwordForm.setText("");
        passwordConfirmForm.setText("");
        value = "";
    }

    /* 여기서 startmode 라는 것은  0이라면 "비밀번호" 모드, 1이라면 "지문" 모드 in startup */
        private void goToNextPhase(int startmode){
        // startmode is 0 from the keypad path and 1 from a fingerprint match. Saving it as
        // isStartMode makes onCreate open the next check or login on the method that last
        // succeeded.
        switch (currentMode) {
            // Setup's first entry becomes the passcode to confirm, and the phase moves to the
            // confirm step.
            case PHASE_INPUT_PASSWORD:
                Utils.showToast(this, getString(R.string.login_12));
                currentPassword = value;
                currentMode = PHASE_CONFIRM_PASSWORD;
                break;

            // Reached from setup's confirm step, from a plain check, or from a fingerprint match
            // in fingerprint mode. The launching intent, with RESULT_PASSWORD added, is returned
            // as the result; the start method is saved only when initMode is check or login.
            case PHASE_CONFIRM_PASSWORD:
                Intent it = getIntent();
                it.putExtra(RESULT_PASSWORD, currentPassword);
                setResult(RESULT_OK, it);
                if (initMode == MODE_CHECK_PASSWORD || initMode == MODE_LOGIN) {
                    Utils.savePrefs("isStartMode", startmode);
                }
                Utils.lockState = false;
                nfinish();
                break;

            case PHASE_FINGERPRINT :
                setResult(RESULT_OK, getIntent());
                nfinish();
                break;

            // The login phase clears Utils.lockState2 instead of Utils.lockState and sets no
            // result.
            case PHASE_LOGIN:
                Utils.lockState2 = false;
                Utils.savePrefs("isStartMode", startmode);
                nfinish();
                break;

            default:
                break;

        }
    }

    /**
     * Fingerprint needs both hardware and at least one enrolled print; with them, the listener
     * starts and isFingerprint lets onPause and onResume stop and restart it. Without them, check
     * and login fall back to the passcode view, while fingerprint mode only shows a toast whose
     * text depends on whether the device has a secure lock screen.
     */
    private void LoginFingerprint() {
        Reprint.initialize(this);
        if (Reprint.isHardwarePresent() && Reprint.hasFingerprintRegistered()) {
            start();
            isFingerprint = true;
        } else {
            if (initMode == MODE_CHECK_PASSWORD || initMode == MODE_LOGIN) {
                onlyPasswordView();
            } else if (initMode == MODE_FINGERPRINT) { /* 지문모드를 선택 한 뒤 지문이 등록되어 있지 않을경우*/
                KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
                Utils.showToast(this, getString(km.isKeyguardSecure() ? R.string.login_55 : R.string.login_69));
            }
        }
    }

    /**
     * Starts the fingerprint authentication listener
     */
    private void start(){
        running = true;
        // A match goes to showSuccess and each failure report goes to showError.
        Reprint.authenticate(new AuthenticationListener() {
            @Override
            public void onSuccess(int moduleTag) {
                showSuccess();
            }

            @Override
            public void onFailure(AuthenticationFailureReason failureReason, boolean fatal, CharSequence errorMessage, int moduleTag, int errorCode) {
               showError();
            }
        });


    }

    /**
     * Moves on when the fingerprint matched while the fingerprint view is shown, else listens again
     */
    private void showSuccess() {
        // goToNextPhase(1) records fingerprint as the start method.
        if (fingerprintView.getVisibility() == View.VISIBLE)
            goToNextPhase(1);
        else
            start();
    }

    /**
     * Shows error UI
     */
    private void showError(){
        // Failures while the passcode view is showing are ignored.
        if (fingerprintView.getVisibility() == View.VISIBLE)
            shakeAnimation(info_fp);
    }

    /**
     * Also hides action_02, since there is no other view to switch to.
     */
    private void onlyPasswordView() {
        fingerprintView.setVisibility(View.GONE);
        passwordView.setVisibility(View.VISIBLE);
        action_02.setVisibility(View.GONE);
    }

    private void shakeAnimation(View v) {
        YoYo.with(Techniques.Shake).duration(1200).interpolate(new AccelerateDecelerateInterpolator()).playOn(v);
    }

    /**
     * Cancel the fingerprint listener when the view is no longer visible
     */
    private boolean isFingerprint = false;
    /**
     * isFingerprint is set only after a listener was started, so devices without a usable
     * fingerprint skip these calls.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (isFingerprint) {
            running = false;
            Reprint.cancelAuthentication();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isFingerprint) {
            // On the first resume after onCreate, running is already true, so only a listener
            // cancelled by onPause is restarted.
            if (!running) {
                start();
            }
        }
    }

    /**
     * Uses no enter animation and the slide-up exit; overridePendingTransition must come right
     * after finish to apply to this close.
     */
    private void nfinish() {
        finish();
        overridePendingTransition(0, R.anim.slide_up_activity);
    }

    /**
     * The long-press escape turns off LOGIN_CHECKBOX, blanks the saved RESULT_PASSWORD preference
     * and commits synchronously, then clears Utils.lockState and closes without setting a result.
     */
    Runnable run = () -> {
        Utils.edit.putBoolean("LOGIN_CHECKBOX", false);
        Utils.edit.putString("RESULT_PASSWORD", "");
        Utils.edit.commit();
        Utils.lockState = false;
        nfinish();
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In setup or fingerprint mode, back just closes, and the caller gets RESULT_CANCELED
        // since no result was set. In check or login mode, finishAffinity closes this activity and
        // those below it in the task with the same affinity. Any other mode ignores back, and
        // returning false keeps super from handling the back key.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    //설정에서 password 수정 진입 시(지문 or 암호 확인 후)
                    if (initMode == MODE_INIT_PASSWORD || initMode == MODE_FINGERPRINT) {
                        nfinish();
                }//application 첫 시작 시(로그인 시)
                else if (initMode == MODE_CHECK_PASSWORD || initMode == MODE_LOGIN) {
                        finishAffinity(); //현재 activity + 백그라운드에서 실행 중인 모든 activity 종료
                    }
                    return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
