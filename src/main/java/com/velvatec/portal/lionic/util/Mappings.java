/*
 * Translates device description strings into drawable and string resource IDs for display.
 * getDeviceIcon and getDeviceTypeName recognise the same set of type strings, so a new type must
 * be added to both to get a matching icon and label. Matching uses String.equals, so it is exact
 * and case-sensitive. Any unknown, empty or null type falls back to the general device resources.
 */
package com.velvatec.portal.lionic.util;

import android.text.TextUtils;

import com.razer.wifi.R;

public class Mappings {

    /**
     * Only the Game Console type consults smodel and sbrand; for every other type they are
     * ignored.
     */
    public static int getDeviceIcon(String type, String smodel, String sbrand) {

        int value = R.drawable.ic_dev_general_device;
        if (TextUtils.isEmpty(type)) {
            value = R.drawable.ic_dev_general_device;

        } else if (type.equals("Computer")) {
            value = R.drawable.ic_dev_computer;

        } else if (type.equals("Camera")) {
            value = R.drawable.ic_dev_digital_camera;

        } else if (type.equals("Game Console")) {
            if (TextUtils.isEmpty(smodel)) {
                value = R.drawable.ic_dev_game_console;

            } else if (smodel.equals("PlayStation 3") || smodel.equals("PlayStation 4")) {
                value = R.drawable.ic_dev_ps4;
            } else if (smodel.equals("Xbox") || smodel.equals("Xbox One")) {
                value = R.drawable.ic_dev_xbox;
            } else if (smodel.equals("Switch") && !TextUtils.isEmpty(sbrand) && sbrand.equals("Nintendo")) {
                value = R.drawable.ic_dev_nintendo_switch;
            } else {
                value = R.drawable.ic_dev_game_console;
            }

        } else if (type.equals("Media Player")) {
            value = R.drawable.ic_dev_media_player;

        } else if (type.equals("Razer Laptop")) {
            value = R.drawable.ic_dev_razer_laptop;

        } else if (type.equals("Razer Phone")) {
            value = R.drawable.ic_dev_razer_phone;

        } else if (type.equals("Smart Phone") || type.equals("Mobile")) {
            value = R.drawable.ic_dev_smart_phone;

        } else if (type.equals("TV")) {
            value = R.drawable.ic_dev_smart_tv;

        } else if (type.equals("Tablet") || type.equals("Ebook")) {
            value = R.drawable.ic_tablet;

        } else if (type.equals("IP Camera")) {
            value = R.drawable.ic_dev_web_camera;

        } else {
            value = R.drawable.ic_dev_general_device;
        }
        return value;
    }

    /**
     * Unlike getDeviceIcon, the Game Console label ignores the model, so a PlayStation and a
     * Switch both get device_type_gaming_device.
     */
    public static int getDeviceTypeName(String type) {

        int value = R.string.device_type_general_device;
        if (TextUtils.isEmpty(type)) {
            value = R.string.device_type_general_device;

        } else if (type.equals("Computer")) {
            value = R.string.device_type_computer;

        } else if (type.equals("Camera")) {
            value = R.string.device_type_digital_camera;

        } else if (type.equals("Game Console")) {
            value = R.string.device_type_gaming_device;

        } else if (type.equals("Media Player")) {
            value = R.string.device_type_media_player;

        } else if (type.equals("Razer Laptop")) {
            value = R.string.device_type_razer_laptop;

        } else if (type.equals("Razer Phone")) {
            value = R.string.device_type_razer_phone;

        } else if (type.equals("Smart Phone") || type.equals("Mobile")) {
            value = R.string.device_type_smart_phone;

        } else if (type.equals("TV")) {
            value = R.string.device_type_smart_tv;

        } else if (type.equals("Tablet") || type.equals("Ebook")) {
            value = R.string.device_type_tablet;

        } else if (type.equals("IP Camera")) {
            value = R.string.device_type_web_camera;

        } else {
            value = R.string.device_type_general_device;
        }
        return value;
    }

    /**
     * Compares against Low, Normal and High exactly; null or empty input takes the first branch
     * before any equals call.
     */
    public static int getPriorityIcon(String priority) {
        if (TextUtils.isEmpty(priority)) {
            return R.mipmap.ic_launcher1;
        } else if (priority.equals("Low")) {
            return R.mipmap.ic_launcher1;
        } else if (priority.equals("Normal")) {
            return R.mipmap.ic_launcher1;
        } else if (priority.equals("High")) {
            return R.mipmap.ic_launcher1;
        } else {
            return R.mipmap.ic_launcher1;
        }
    }
}
