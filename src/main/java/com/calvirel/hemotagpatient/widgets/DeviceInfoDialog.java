/*
 * Builds an alert dialog whose list is backed by the public infoList, so a caller fills that list
 * and, once the dialog exists, can tell infoAdapter to refresh. No item click listener is passed,
 * and the OK button only closes the dialog.
 */
package com.calvirel.hemotagpatient.widgets;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.ArrayAdapter;

import calvirel.com.hemotagpatient.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Lists the tag's device information, one "key \n value" line each.
 */
public class DeviceInfoDialog extends DialogFragment {
    public Map infoMap;
    public List<String> infoList = new ArrayList<>();
    // Stays null until the dialog builds its list.
    public ArrayAdapter infoAdapter;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // ArrayAdapter keeps the given list itself, so entries added to infoList later appear
        // after notifyDataSetChanged.
        infoAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, infoList);
        return new AlertDialog.Builder(getActivity(), R.style.CustomAlertDialog)
                .setTitle("Device Info")
                .setAdapter(infoAdapter, null)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
