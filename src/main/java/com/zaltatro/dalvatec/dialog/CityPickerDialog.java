/*
 * Lets the user pick a city from two linked wheels: provinces on the left, and that province's
 * cities on the right, all read from the location_code.txt asset. show() parses the asset into the
 * cities list, preselects the entry matching cityCode (set earlier through setCityCode) and fills
 * both wheels. As the wheels move, onItemSelected keeps the right wheel, the display text,
 * selectedCityName and cityCode in step. onConfirm hands the last name and code to the tracker.
 */
package com.zaltatro.dalvatec.dialog;

import android.content.Context;
import android.view.View;

import com.aigestudio.wheelpicker.WheelPicker;
import com.alibaba.fastjson.JSONReader;
import com.dalvatec.utils.FormatUtils;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.dialog.tracking.EventTracker;
import com.zaltatro.dalvatec.user.entity.CityInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 城市选择器 Dialog
 */
public class CityPickerDialog extends BaseDialog implements WheelPicker.OnItemSelectedListener {

    private final WheelPicker provinceWheel;
    private final WheelPicker cityWheel;

    /**
     * Holds all provinces in asset order. An index here equals a position on provinceWheel, which
     * show() relies on when it selects by index.
     */
    private final ArrayList<CityInfo> cities = new ArrayList<>();

    /**
     * Stays null until show() matches cityCode or a wheel selection fires, so a confirm before
     * either of those reports null.
     */
    private String selectedCityName;
    private int cityCode;

    public CityPickerDialog(Context context, EventTracker eventTracker) {
        super(context, R.style.AppDialogTheme);

        setTracker(eventTracker);

        View content = View.inflate(context, R.layout.dialog_wheel_city, null);
        setContentView(content, createLayoutParams());

        // Both wheels share this listener; onItemSelected tells them apart by view id.
        provinceWheel = (WheelPicker) content.findViewById(R.id.dialog_wheel_left);
        provinceWheel.setOnItemSelectedListener(this);
        provinceWheel.setItemTextSize(FormatUtils.dpToPx(16.0F));

        cityWheel = (WheelPicker) content.findViewById(R.id.dialog_wheel_right);
        cityWheel.setOnItemSelectedListener(this);
        cityWheel.setItemTextSize(FormatUtils.dpToPx(16.0F));

        provinceWheel.setVisibleItemCount(2);
        provinceWheel.setAtmospheric(true);

        cityWheel.setVisibleItemCount(2);
        cityWheel.setAtmospheric(true);
    }

    private void updateSelection(String name) {
        setDisplayText(name);
        selectedCityName = name;
    }

    /**
     * Takes effect only if called before show(), which reads cityCode to choose the preselected
     * entry; a value of 0 falls back to 110000 there.
     */
    public void setCityCode(int code) {
        cityCode = code;
    }

    @Override
    public void onItemSelected(WheelPicker picker, Object data, int position) {
        if (picker.getId() == R.id.dialog_wheel_left) {
            // 触发 省 picker 滚动事件
            cityWheel.setData(((CityInfo) data).cities);
        }

        // Reads both wheels' current positions rather than the data argument, so the label
        // combines the province and city actually shown.
        CityInfo province = (CityInfo) provinceWheel.getData().get(provinceWheel.getCurrentItemPosition());
        CityInfo.Cities city = (CityInfo.Cities) cityWheel.getData().get(cityWheel.getCurrentItemPosition());

        // A province with exactly one city is labelled by the city alone; any other is labelled as
        // province, space, city.
        if (province.cities.size() == 1) {
            // 直辖市/特别行政区城市
            updateSelection(city.city);
        } else {
            updateSelection(province.province + " " + city.city);
        }
        cityCode = city.city_code;
    }

    @Override
    protected void onConfirm() {
        if (tracker != null)
            tracker.onCitySelected(selectedCityName, cityCode);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void show() {
        super.show();
        try {
            InputStream is = getContext().getAssets().open("location_code.txt");
            JSONReader reader = new JSONReader(new InputStreamReader(is));
            reader.startArray();

            if (cityCode == 0)
                cityCode = 110000;

            boolean found = false;
            int selectProvinceIndex = 0, selectCityIndex = 0;
            // The asset is parsed again on every show(); clearing first keeps a repeated show()
            // from appending a second copy of every province.
            this.cities.clear();

            while (reader.hasNext()) {
                CityInfo cityInfo = reader.readObject(CityInfo.class);
                // The filter passes every province whose code times ten is below cityCode + 1000.
                // For example, province_code 11000 with cityCode 110100 gives 110000 - 110100 =
                // -100, so its cities are searched. Once found is set, no later province is
                // searched.
                if (!found && cityInfo.province_code * 10 - cityCode < 1000) {
                    // On a match, the province index is cities.size(), taken before this province
                    // is appended at the end of the loop body.
                    List<CityInfo.Cities> provinceCities = cityInfo.cities;
                    for (int i = 0; i < provinceCities.size(); i++) {
                        CityInfo.Cities city = provinceCities.get(i);
                        if (city.city_code == cityCode) {
                            // cityCode 存在
                            selectProvinceIndex = this.cities.size();
                            selectCityIndex = i;

                            found = true;

                            if (provinceCities.size() == 1)
                                updateSelection(city.city);
                            else
                                updateSelection(cityInfo.province + " " + city.city);

                            break;
                        }
                    }
                }
                // Every province is kept, whether or not it matched.
                this.cities.add(cityInfo);
            }

            reader.endArray();
            reader.close();

            // 设置 CityPicker 的 数据源
            provinceWheel.setData(cities);
            // With no match both indices stay 0, so the first province and its first city are
            // shown and the display text is left unchanged.
            provinceWheel.setSelectedItemPosition(selectProvinceIndex);

            cityWheel.setData(cities.get(selectProvinceIndex).cities);
            cityWheel.setSelectedItemPosition(selectCityIndex);
        } catch (IOException e) {
            // On a read failure the trace is printed and the wheels keep whatever data they
            // already had.
            e.printStackTrace();
        }
    }
}
