/*
 * Lets the user attach, refresh, rename or clear the location of a diary entry, and choose whether
 * a map is shown and at what size. It starts either empty or from a serialized existing location
 * string, then stateLocation restores a remembered last location from preferences or asks the GPS
 * and network providers for a fix, and the listener reverse-geocodes that fix into an address. An
 * integer state set through SetStateLocation (-1 error, 0 removed, 1 loading, 2 located, 3 saved,
 * 4 nothing) drives both the displayed text and what the OK button does. On OK the result goes
 * back to the hosting TagNAddActivity through insertLocation, updateAddress or removeLocation,
 * while map size and last-location choices are written to preferences through Utils.
 */
package com.zenreno.diary;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zenreno.dialog.DialogLocationName;
import com.zenreno.lib.SwitchButton;
import com.zenreno.map.PlacesActivity;
import com.zenreno.tagndiary.R;
import com.zenreno.utils.PermissionUtils;
import com.zenreno.utils.Utils;
import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class BottomLocation extends Dialog {
    private SwitchButton switch_is_map;
    private SwitchButton switch_last_location;

    private CheckBox check_map_size_1;
    private CheckBox check_map_size_2;
    private CheckBox check_map_size_3;
    private CheckBox check_map_size_16;

    private Activity activity;

    private Snackbar mSnackBar;

    private TextView address;      // 표시할 주소

    private String addressStr = "";
    /**
     * -100 and -200 are sentinels for "no location", outside the valid ranges of ±90 and ±180;
     * every emptiness check compares against these exact values.
     */
    private double latitude = -100;
    private double longitude = -200;

    /**
     * Values parsed from the existing entry so OK can detect changes; only the two-argument
     * constructor sets them, and the OK handler reads them only when isUpdate is true.
     */
    private String oldAddress;
    private String oldLocation;
    private boolean oldIsMap;
    private int oldMapSize;

    /**
     * True only when the dialog was built from an existing location string.
     */
    private boolean isUpdate;   // 업데이트 여,부

    private int stateLocation;

    /**
     * Assigned in onCreate, so nothing that touches the listener or SetStateLocation(0) may run
     * before the dialog is created.
     */
    public LocationManager lm;


    public BottomLocation(Activity activity) {
        super(activity, R.style.BottomDialog);
        this.activity = activity;
    }

    /**
     * Parses "address〔%〕lat〔%〕lng―image―size": for "Park〔%〕37.5〔%〕127.0―a_m.jpg―2" it gives
     * address "Park", 37.5, 127.0, oldIsMap true and oldMapSize 2. A string without both
     * coordinates throws ArrayIndexOutOfBoundsException, and a non-numeric part throws
     * NumberFormatException.
     */
    public BottomLocation(Activity activity, String str) {
        super(activity, R.style.BottomDialog);
        this.activity = activity;

        // 장소주소(위도, 경도)·Map사용여부·맵사이즈
        String[] sp = str.split("―");
        String[] loc = sp[0].split("〔%〕");
        addressStr = loc[0];
        latitude = Double.parseDouble(loc[1]);
        longitude = Double.parseDouble(loc[2]);

        oldAddress = loc[0];
        // Kept as the raw text, while OK compares it against the current coordinates joined
        // through Double's string form, so the change check is textual.
        oldLocation = loc[1] + "〔%〕" + loc[2];
        oldIsMap = sp.length > 1 && sp[1].endsWith("_m.jpg");
        // Without a third segment the size falls back to the "map_size" preference, default 16.
        oldMapSize = sp.length > 2 ? Integer.parseInt(sp[2]) : Utils.pref.getInt("map_size", 16);

        isUpdate = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Utils.darkThemeNavigationBarColor(this);// 네비게이션바
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tagn_bottom_location);
        getWindow().getAttributes().windowAnimations = R.style.BottomPagerAnimation;
        initUI();
        // Fetched after initUI, and before stateLocation, which may register the listener on it.
        lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        stateLocation();
    }

    private void initUI() {
        address = findViewById(R.id.location_address); // 표시할 장소명
        check_map_size_1 = findViewById(R.id.check_map_size_1);
        check_map_size_2 = findViewById(R.id.check_map_size_2);
        check_map_size_3 = findViewById(R.id.check_map_size_3);
        check_map_size_16 = findViewById(R.id.check_map_size_16);
        switch_is_map = findViewById(R.id.switch_is_map);
        switch_last_location = findViewById(R.id.switch_last_location);

        findViewById(R.id.location_edit).setOnClickListener(mClickListener); // 장소수정
        findViewById(R.id.location_name).setOnClickListener(mClickListener); // 주소수정
        findViewById(R.id.location_refresh).setOnClickListener(mClickListener); // 새로고침
        findViewById(R.id.location_remove).setOnClickListener(mClickListener); // 지우기

        findViewById(R.id.layout_map_size_1).setOnClickListener(checkClickListener); // 맵사이즈
        findViewById(R.id.layout_map_size_2).setOnClickListener(checkClickListener);
        findViewById(R.id.layout_map_size_3).setOnClickListener(checkClickListener);
        findViewById(R.id.layout_map_size_16).setOnClickListener(checkClickListener);

        defaultData();
        setupSwitchButton();

        // OK in update mode removes the location in state 0, and in states 2 or 3 saves it if
        // coordinates, map size or map flag changed, otherwise pushes only a changed address; for
        // a new entry only states 2 and 3 save. In every case updates are removed first so a late
        // fix cannot reach a dismissed dialog.
        findViewById(R.id.positive).setOnClickListener(view -> {    // OK
            boolean isSave = false;
            if (isUpdate) {
                switch (stateLocation) {
                    case -1:    // 위치ERROR
                    case 1:     // 위치로딩중
                        break;
                    case 0:     // 위치삭제
                        removeLocation();
                        break;
                    case 2:     // 위치확인
                    case 3:     // 저장된위치

                        // 위도·경도·지도크기·지도사용여부 중 하나라도 다르면 저장
                        if (!oldLocation.equals(latitude + "〔%〕" + longitude) ||
                                oldMapSize != isCheckBoxMapSize() ||
                                oldIsMap != switch_is_map.isChecked()){
                            saveLocation();
                            isSave = true;
                        }

                        // 주소가 달라야 저장,아니면 패스
                        if (!isSave && !oldAddress.equals(addressStr)) {
                            updateAddress();
                        }
                        break;
                    case 4:
                        break;
                }
            } else {

                switch (stateLocation) {
                    case -1:    // 위치ERROR
                    case 1:     // 위치로딩중
                        break;
                    case 2:     // 위치확인
                    case 3:     // 저장된위치
                        saveLocation();
                        break;
                    case 0:     // 위치삭제
                    case 4:
                        break;
                }
            }
            lm.removeUpdates(mLocationListener);
            dismiss();
        });
        findViewById(R.id.negative).setOnClickListener(view -> {
            lm.removeUpdates(mLocationListener);
            dismiss();
        }); // 취소
    }

    private void defaultData() {

        // ·메뉴/기본: 저장된 위치 사용 여부(Y/N)
        boolean isLastLocation = Utils.pref.getBoolean("IS_LAST_LOCATION", false);
        switch_last_location.setChecked(isLastLocation);

        // ·메뉴/기본: 지도 형태(Y, N)
        boolean isMap = isUpdate ? oldIsMap : true;
        switch_is_map.setChecked(isMap);
        setCheckboxEnable(isMap);

        // ·메뉴/지도: 지도 크기(1, 2, 3, 16)
        int mapSize = isUpdate ? oldMapSize : Utils.pref.getInt("map_size", 16);
        check_map_size_1.setChecked(mapSize == 1);
        check_map_size_2.setChecked(mapSize == 2);
        check_map_size_3.setChecked(mapSize == 3);
        check_map_size_16.setChecked(mapSize == 16);
    }

    private void setupSwitchButton() {
        // Remembering the location is accepted only in state 2 with real coordinates, so a
        // location that was itself restored (state 3) cannot be re-saved here; turning the switch
        // off wipes the stored values.
        switch_last_location.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                switch (stateLocation) {
                    case 2:     // 위치확인
                        if (TextUtils.isEmpty(addressStr) || latitude == -100 || longitude == -200) {
                            switch_last_location.setChecked(false);
                            Utils.showToast(activity, activity.getString(R.string.map_08));
                            return;
                        }
                        savePrefsCheckLocation();
                        break;
                    default:
                        switch_last_location.setChecked(false);
                        Utils.showToast(activity, activity.getString(R.string.map_10));
                        break;
                }
            } else {
                savePrefsEmptyLocation();
            }
        });
        switch_is_map.setOnCheckedChangeListener((buttonView, isChecked) -> setCheckboxEnable(isChecked));
    }

    public void stateLocation() {
        // Coordinates from the constructor or from setLocationStr skip the lookup and are shown as
        // saved (state 3).
        boolean isNewLocation = (latitude == -100 || longitude == -200);
        if (isNewLocation) {

            // 메뉴/기본: 저장된 위치 사용 여부(Y/N)
            if (Utils.pref.getBoolean("IS_LAST_LOCATION", false)) {
                addressStr = Utils.pref.getString("LAST_ADDRESS_STR", "");
                // Stored as raw long bits because preferences have no double type;
                // savePrefsCheckLocation writes the matching form.
                latitude = Double.longBitsToDouble(Utils.pref.getLong("LAST_LATITUDE", -100));
                longitude = Double.longBitsToDouble(Utils.pref.getLong("LAST_LONGITUDE", -200));
                SetStateLocation(3);
            } else {
                setLocationUpdate();
            }
        } else {
            SetStateLocation(3);
        }
    }

    /**
     * 위치정보 재갱신
     */
    public void setLocationUpdate() {
        boolean isLocation = PermissionUtils.checkLocationPermission(activity, 10001);
        // Without permission the state and text are left as they are.
        if (!isLocation) return;

        try {
            SetStateLocation(1);    // 초기화(위치로딩중)
            // Register the listener with the Location Manager to receive location updates
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 100, 1, mLocationListener);
            lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 100, 1, mLocationListener);
        } catch (SecurityException ex) {
            SetStateLocation(-1);
            lm.removeUpdates(mLocationListener);
            address.clearAnimation();
        }
    }

    /**
     * Asks for up to 10 addresses but uses only the first line of the first one; an IOException
     * leaves the list null, so only the error state is set.
     */
    public void GeocoderAddress(double latitude, double longitude) {
        Geocoder geocoder = new Geocoder(activity);
        List<Address> addressList = null;
        try {
            addressList = geocoder.getFromLocation(latitude, longitude, 10);
        } catch (IOException e) {
            SetStateLocation(-1);
        }
        if (addressList != null) {
            if (addressList.size() == 0) {
                SetStateLocation(-1);
            } else {
                addressStr = addressList.get(0).getAddressLine(0);
                SetStateLocation(2);
            }
        }
    }

    /**
     * Stores the state before updating the view, so the OK handler and the click guards read the
     * same value the user sees.
     */
    public void SetStateLocation(int i) {
        stateLocation = i;
        switch (i) {
            case -1:
                // Clears coordinates to the sentinels; unlike state 0 it does not stop the blink
                // animation, which callers clear themselves.
                errorLocation(activity.getString(R.string.map_08));
                break;
            case 0:     // 위치삭제
                errorLocation(activity.getString(R.string.map_23));
                lm.removeUpdates(mLocationListener);
                address.clearAnimation();
                break;
            case 1:     // 위치로딩중
                Animation anim = AnimationUtils.loadAnimation(activity, R.anim.blink);
                address.startAnimation(anim);
                address.setText(activity.getString(R.string.map_07));
                break;
            case 2:     // 위치확인
            case 3:     // 저장된위치
                // For "Park", 37.5, 127.0 the text is "Park\n(37.5, 127.0)" and the span from
                // index 5 to the end shrinks the coordinate line to 80%.
                String latlng = "(" + latitude + ", " + longitude + ")";
                String str = addressStr + "\n" + latlng;
                int startIdx = str.indexOf(latlng);
                float proportion8 = 0.8f;

                SpannableString redSpannable = new SpannableString(str);
                redSpannable.setSpan(new RelativeSizeSpan(proportion8), startIdx, redSpannable.length(), 0);
                address.setText(redSpannable);
                break;
            case 4:
                break;
        }
    }

    public void errorLocation(String str) {
        // Resetting to the sentinels makes later checks, such as PlacePickerIntent and the
        // last-location switch, treat the dialog as having no location.
        addressStr = "";
        latitude = -100;    // -100
        longitude = -200;   // -200
        address.setText(str);
    }

    /**
     * 지도크기 체크박스 활성화/비활성화
     *
     * @param isCheck 체크박스 활성화 Y/N
     */
    private void setCheckboxEnable(boolean isCheck) {
        // Only toggles the boxes' enabled flag; the surrounding layouts keep their click
        // listeners.
        CheckBox[] checkBox = {
                check_map_size_1,
                check_map_size_2,
                check_map_size_3,
                check_map_size_16};
        int checkBoxLength = checkBox.length;
        for (int i = 0; i < checkBoxLength; i++) checkBox[i].setEnabled(isCheck);
    }

    private void setCheckBoxMapSize(CheckBox checkBox) {
        CheckBox[] cur = {
                check_map_size_1,
                check_map_size_2,
                check_map_size_3,
                check_map_size_16,
        };
        int checkBoxLength = cur.length;
        // Acts as a radio group: exactly the passed box ends checked, or none if it is not one of
        // the four.
        for (int i = 0; i < checkBoxLength; i++) cur[i].setChecked(checkBox == cur[i]);
    }

    /**
     * 현재 지도크기 가져오기
     */
    private int isCheckBoxMapSize() {
        CheckBox[] cur = {
                check_map_size_1,
                check_map_size_2,
                check_map_size_3,
                check_map_size_16,
        };
        int checkBoxLength = cur.length;
        for (int i = 0; i < checkBoxLength; i++) {
            // The first checked box wins, and its tag must parse as an integer or
            // NumberFormatException is thrown.
            if (cur[i].isChecked()) return Integer.parseInt((String) cur[i].getTag());
        }
        return Utils.pref.getInt("map_size", 16);
    }

    // 주소(위도, 경도)
    private SpannableString getAddressStr() {
        String latlng = "(" + latitude + ", " + longitude + ")";
        String str = addressStr + "\n" + latlng;
        int startIdx = str.indexOf(latlng);
        float proportion8 = 0.8f;

        SpannableString redSpannable = new SpannableString(str);
        redSpannable.setSpan(new RelativeSizeSpan(proportion8), startIdx, redSpannable.length(), 0);
        return redSpannable;
    }

    private View.OnClickListener checkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_map_size_1:
                    // The preference is written on every tap, so the size persists even if the
                    // dialog is then cancelled.
                    Utils.savePrefs("map_size", 1);
                    setCheckBoxMapSize(check_map_size_1);
                    break;
                case R.id.layout_map_size_16:
                    Utils.savePrefs("map_size", 16);
                    setCheckBoxMapSize(check_map_size_16);
                    break;
                case R.id.layout_map_size_2:
                    Utils.savePrefs("map_size", 2);
                    setCheckBoxMapSize(check_map_size_2);
                    break;
                case R.id.layout_map_size_3:
                    Utils.savePrefs("map_size", 3);
                    setCheckBoxMapSize(check_map_size_3);
                    break;
            }
        }
    };

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.location_edit: // 장소수정
                    PlacePickerIntent();
                    break;
                case R.id.location_name: // 주소수정
                    // Renaming needs a real address, so only states 2 and 3 open the name dialog.
                    if (stateLocation != 2 && stateLocation != 3) {
                        Utils.showToast(activity, activity.getString(R.string.map_10));
                        return;
                    }
                    DialogLocationName locationName = new DialogLocationName(activity, addressStr);
                    // The new name is applied only if the name dialog reports OK when it closes.
                    locationName.setOnDismissListener(dialog -> {
                        if (locationName.isOK()) {
                            addressStr = locationName.getAddressStr();
                            address.setText(getAddressStr());
                        }
                    });
                    locationName.show();
                    break;
                case R.id.location_refresh:
                    setLocationUpdate();
                    break;
                case R.id.location_remove:
                    // Clears coordinates and stops updates; OK then removes the location in update
                    // mode and does nothing for a new entry.
                    SetStateLocation(0);
                    break;
            }
        }
    };

    private void PlacePickerIntent() {
        // The picker opens only with existing coordinates. Its result comes back to the activity
        // under request code REQUEST_PLACE_PICKER.
        if (latitude == -100 || longitude == -200) return;
        Intent intent = new Intent(activity, PlacesActivity.class);
        intent.putExtra("addressStr", addressStr);
        intent.putExtra("latitude", latitude);
        intent.putExtra("longitude", longitude);
        Utils.callActivityForResult(activity, intent, Utils.REQUEST_PLACE_PICKER, R.anim.fade_in);
    }

    /**
     * Takes a place supplied from outside and marks it as a fresh fix (state 2), so it is saved on
     * OK and may be remembered as the last location.
     */
    public void setLocationStr(String addressStr, double latitude, double longitude) {
        this.addressStr = addressStr;
        this.latitude = latitude;
        this.longitude = longitude;
        SetStateLocation(2);
    }

    // 위치정보 변경
    public void saveLocation() {

        // 지도사용여부 저장
        Utils.savePrefs("IS_MAP", switch_is_map.isChecked());

        // Uses the same "〔%〕" layout the constructor parses for its first segment; the map flag
        // goes to preferences instead of this string.
        String location = addressStr + "〔%〕" + latitude + "〔%〕" + longitude;
        ((TagNAddActivity) activity).insertLocation(location, isUpdate);
    }

    // 위치정보 주소변경
    public void updateAddress() {
        ((TagNAddActivity) activity).updateAddress(addressStr);
    }

    // 위치정보 삭제
    public void removeLocation() {
        ((TagNAddActivity) activity).removeLocation();
    }

    /**
     * commit writes synchronously, so stateLocation in a later dialog reads these values.
     */
    private void savePrefsCheckLocation() {
        Utils.edit.putBoolean("IS_LAST_LOCATION", true);
        Utils.edit.putString("LAST_ADDRESS_STR", addressStr);
        Utils.edit.putLong("LAST_LATITUDE", Double.doubleToRawLongBits(latitude));
        Utils.edit.putLong("LAST_LONGITUDE", Double.doubleToRawLongBits(longitude));
        Utils.edit.commit();
    }

    private void savePrefsEmptyLocation() {
        Utils.edit.putBoolean("IS_LAST_LOCATION", false);
        Utils.edit.putString("LAST_ADDRESS_STR", "");
        // Placeholders only: with IS_LAST_LOCATION false, stateLocation never reads them.
        Utils.edit.putLong("LAST_LATITUDE", -1);
        Utils.edit.putLong("LAST_LONGITUDE", -1);
        Utils.edit.commit();
    }

    public final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Rounds to six decimals through Locale.US so the decimal separator is always '.',
            // which parseDouble needs; 37.1234567 becomes "37.123457" and then 37.123457.
            latitude = Double.parseDouble(String.format(Locale.US, "%.6f", location.getLatitude()));
            longitude = Double.parseDouble(String.format(Locale.US, "%.6f", location.getLongitude()));
            GeocoderAddress(latitude, longitude);
            // Stops after the first fix so geocoding runs once per request.
            lm.removeUpdates(this);
            address.clearAnimation();
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {}

        @Override
        public void onProviderEnabled(String provider) {}

        @Override
        public void onProviderDisabled(String provider) {}
    };
}
