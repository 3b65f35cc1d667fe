/*
 * Shows the language picker opened from the bookshelf's language button. The visible labels come
 * from R.array.pref_language, and the code stored for the tapped row is looked up by the same
 * index in R.array.pref_language_value, so both arrays must stay in matching order. Only a
 * different language is saved, followed by reloadBookShelf. Picking the current language does
 * nothing.
 */
package com.galvara.writedance_core.BookShelf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.galvara.writedance.R;
import com.galvara.writedance_core.Singleton.SettingsManager;

public class LanguageDialogFragment extends DialogFragment{

    public static LanguageDialogFragment newInstance()
    {
        return new LanguageDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(SettingsManager.props.getProperty("cover.bottom.menu.language"))
                .setItems(R.array.pref_language, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String[] languageValue = getResources().getStringArray(R.array.pref_language_value);
                        // The host activity is cast to BookShelfActivity, so the dialog must be
                        // shown from that activity.
                        if (!SettingsManager.language.equals(languageValue[which])) {
                            SettingsManager.setLanguage(languageValue[which]);
                            ((BookShelfActivity) getActivity()).reloadBookShelf();
                        }
                    }
                })
                .create();
    }
}
