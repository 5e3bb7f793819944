/*
 * Shows a fixed, ordered list of holiday calendars as checkable rows and turns the user's picks
 * into one preference-style string. The boolean array checked holds the selection by list index.
 * It is seeded in onCreate from the stored "CountryList" value, flipped by row taps, and read both
 * by the adapter when binding and by getCheckedCountry when encoding. The inner Country objects
 * only carry labels. getCheckedCountry needs onCreate to have run first, because checked is
 * allocated there.
 */
package com.zenreno.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenreno.tagndiary.R;
import com.zenreno.utils.Utils;

import java.util.ArrayList;

public class SettingsHolidayDialog extends Dialog {
    private Context context;
    private ArrayList<Country> holidaysArray = new ArrayList<>();
    /**
     * Parallel to holidaysArray: checked[i] is the state of row i. Since the stored values are
     * these indices, reordering or inserting labels changes what an existing preference means.
     */
    private boolean[] checked;
    private CountryArrayAdapter countryAdapter;
    /**
     * Scratch list refilled on each getCheckedCountry call; it keeps nothing between calls.
     */
    private final ArrayList<Integer> selectedPos = new ArrayList<>();

    public SettingsHolidayDialog(@NonNull Context context) {
        super(context, R.style.BottomPager);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_holiday);
        getWindow().setWindowAnimations(R.style.DialogAnimationFadeIn);
        initToolbar();
        initHolidayList();

    }

    private void initToolbar() {
        TextView toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        toolbar_title.setText(context.getString(R.string.setting_58));
        ImageView toolbar_close = (ImageView) findViewById(R.id.toolbar_close);
        toolbar_close.setImageResource(R.drawable.ic_action_back_a);
        toolbar_close.setOnClickListener(v -> dismiss());
    }

    private void initHolidayList() {
        // Order is significant: a row's position is the number written to and read from the
        // preference.
        holidaysArray.add(new Country("Australian Holidays"));
        holidaysArray.add(new Country("Österreichische Ferien"));
        holidaysArray.add(new Country("Feriados Brasileiros"));
        holidaysArray.add(new Country("Canadian Holidays"));
        holidaysArray.add(new Country("中国节假日"));
        holidaysArray.add(new Country("Christian Holidays"));
        holidaysArray.add(new Country("Danske Helligdage"));
        holidaysArray.add(new Country("Nederlandse Feestdagen"));
        holidaysArray.add(new Country("Suomalainen Lomien"));
        holidaysArray.add(new Country("Vacances Scolaires"));
        holidaysArray.add(new Country("Deutsch Urlaub"));
        holidaysArray.add(new Country("Ελληνική διακοπές"));
        holidaysArray.add(new Country("Hong Kong Holidays"));
        holidaysArray.add(new Country("Indian Holidays"));
        holidaysArray.add(new Country("Liburan Indonesia"));
        holidaysArray.add(new Country("Laethanta saoire na hÉireann"));
        holidaysArray.add(new Country("Islamic Holidays"));
        holidaysArray.add(new Country("Vacanze Italiane"));
        holidaysArray.add(new Country("日本の祝日"));
        holidaysArray.add(new Country("Jewish Holidays"));
        holidaysArray.add(new Country("Cuti Malaysia"));
        holidaysArray.add(new Country("días festivos en México"));
        holidaysArray.add(new Country("New Zealand Holidays"));
        holidaysArray.add(new Country("Norske Helligdager"));
        holidaysArray.add(new Country("Philippines Holidays"));
        holidaysArray.add(new Country("Polskie święta"));
        holidaysArray.add(new Country("Feriados Portugueses"));
        holidaysArray.add(new Country("Российские праздники"));
        holidaysArray.add(new Country("Singapore Holidays"));
        holidaysArray.add(new Country("South Africa Holidays"));
        holidaysArray.add(new Country("대한민국 공휴일"));
        holidaysArray.add(new Country("Vacaciones en España"));
        holidaysArray.add(new Country("Svenska Helgdagar"));
        holidaysArray.add(new Country("台灣節假日"));
        holidaysArray.add(new Country("UK Holidays"));
        holidaysArray.add(new Country("US Holidays"));
        holidaysArray.add(new Country("ngày lễ việt"));

        // Allocated after all labels are added so every row has a slot; entries start false.
        checked = new boolean[holidaysArray.size()];
        // The stored format is "Holiday" followed by "_index" for each checked row. The default
        // "Holiday" splits to one token, so the loop runs zero times and nothing is checked; token
        // 0 is always skipped. A non-numeric token throws NumberFormatException, and an index of
        // 37 or more throws ArrayIndexOutOfBoundsException.
        String[] get = Utils.pref.getString("CountryList", "Holiday").split("_");
        for (int i = 1; i < get.length; i++) {
            int pos = Integer.parseInt(get[i]);
            // XOR toggles rather than sets, so an index listed twice cancels out: "Holiday_2_2"
            // leaves row 2 unchecked.
            checked[pos] ^= true;
        }

        RecyclerView holidays = findViewById(R.id.holidays_list);
        holidays.setHasFixedSize(true);
        holidays.setLayoutManager(new LinearLayoutManager(context));
        // The adapter gets holidaysArray for labels but reads checkbox state from the outer
        // checked array.
        countryAdapter = new CountryArrayAdapter(context, holidaysArray);
        holidays.setAdapter(countryAdapter);
    }

    /**
     * Rebuilds the stored format from checked in ascending index order. Rows 1 and 4 checked give
     * "Holiday_1_4", and none checked gives "Holiday", the same as the read default, so the value
     * round-trips through initHolidayList.
     */
    public String getCheckedCountry() {
        StringBuilder selected = new StringBuilder("Holiday");
        selectedPos.clear();
        for (int i = 0; i < checked.length; i++)
            if (checked[i])
                selectedPos.add(i);

        for (int i = 0; i < selectedPos.size(); i++)
            selected.append("_").append(selectedPos.get(i));
        return selected.toString();
    }

    /**
     * Label holder for one row; the row's check state is taken from the outer checked array
     * instead of this object's flag.
     */
    private class Country {
        String country;
        boolean checked = false;

        private Country() {
        }

        private Country(String country) {
            this.country = country;
        }

        private Country(String country, boolean checked) {
            this.country = country;
            this.checked = checked;
        }

        private String getCountry() {
            return this.country;
        }

        private void setCountry(String country) {
            this.country = country;
        }

        private boolean isChecked() {
            return this.checked;
        }

        private void setChecked(boolean checked) {
            this.checked = checked;
        }

        private void toggleChecked() {
            this.checked = !this.checked;
        }
    }

    private class CountryArrayAdapter extends RecyclerView.Adapter {
        private ArrayList<Country> items = new ArrayList<>();

        Context context;

        private CountryArrayAdapter(Context context, ArrayList<Country> countries) {
            this.context = context;
            this.items = countries;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated without a parent, so the root's XML layout params are dropped and
            // RecyclerView supplies default ones.
            @SuppressLint("InflateParams")
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_holiday_item, null);
            return new CountryHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            CountryHolder self = (CountryHolder) holder;
            Country item = items.get(position);

            self.holidays_country.setText(item.getCountry());
            self.holidays_check.setId(position);
            // State comes from checked[position], so a rebind after a tap shows the flipped value.
            self.holidays_check.setChecked(checked[position]);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class CountryHolder extends RecyclerView.ViewHolder {
            TextView holidays_country;
            CheckBox holidays_check;

            private CountryHolder(View itemView) {
                super(itemView);
                holidays_country = itemView.findViewById(R.id.holidays_country);
                holidays_check = itemView.findViewById(R.id.holidays_check);
                // A tap anywhere on the row flips the entry at the holder's current adapter
                // position, then notifyDataSetChanged rebinds every row so each checkbox matches
                // the array.
                itemView.setOnClickListener(view -> {
                    checked[getAbsoluteAdapterPosition()] ^= true;
                    countryAdapter.notifyDataSetChanged();
                });
            }
        }
    }

}
