/*
 * Deletes the drafts that are checked in the draft list. It gathers the checked names, removes
 * each one from the list adapter and from the EasyEdit_Drafts preferences, commits the change, and
 * then clears the checks and reloads the list. All names are collected before any removal, because
 * removing from the adapter shifts the positions that the checks are read by.
 */
package com.gallalio.android.EasyEdit;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import java.util.ArrayList;

final class DraftDeleteClickListener implements DialogInterface.OnClickListener {
    final DraftMgrActivity.DraftListFragment.ActionModeCallback owner;

    DraftDeleteClickListener(DraftMgrActivity.DraftListFragment.ActionModeCallback o) {
        this.owner = o;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ArrayList<String> names = new ArrayList<String>();
        for (int i = 0; i < owner.fragment.adapter.getCount(); ++i) {
            if (owner.fragment.getListView().isItemChecked(i))
                names.add(owner.fragment.adapter.getItem(i));
        }

        final DraftMgrActivity activity = owner.fragment.activity;

        // With no activity attached, the method returns before anything is removed, so the list
        // and the stored drafts stay in step.
        if (activity == null)
            return;

        final SharedPreferences draftPreferences = activity.getSharedPreferences("EasyEdit_Drafts", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = draftPreferences.edit();

        for (String name : names) {
            owner.fragment.adapter.remove(name);
            editor.remove(name);
        }

        editor.commit();
        // Checks are kept by position, so they are cleared before the shorter list is reloaded.
        owner.fragment.getListView().clearChoices();
        owner.fragment.loadDrafts();
    }
}
