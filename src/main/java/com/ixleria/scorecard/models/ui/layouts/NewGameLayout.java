/*
 * Inflates the new-game dialog view and keeps references to its title input, its score ordering
 * and game type radio groups, and the start-server checkbox, so the dialog's owner can read and
 * preset them. setDescending checks one of the two ordering buttons and clears the other.
 */
package com.ixleria.scorecard.models.ui.layouts;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixleria.ezboard.R;

public class NewGameLayout {

    private LinearLayout root;
    private EditText titleInput;
    private RadioGroup orderingGroup;
    private RadioGroup typeGroup;
    private CheckBox startServerCheckBox;
    private RadioButton descendingButton;
    private RadioButton ascendingButton;

    public NewGameLayout(Context context) {
        // Inflated with no parent, so the root's layout parameters apply only once it is placed in
        // a dialog.
        root = (LinearLayout) View.inflate(context, R.layout.dialog_new_game, null);
        titleInput = (EditText) root.findViewById(R.id.et_new_game_title);
        orderingGroup = (RadioGroup) root.findViewById(R.id.rg_game_score_ordering);
        typeGroup = (RadioGroup) root.findViewById(R.id.rg_game_type);
        startServerCheckBox = (CheckBox) root.findViewById(R.id.cb_new_room_start_server);
        descendingButton = (RadioButton) orderingGroup.findViewById(R.id.rb_game_score_ordering_desc);
        ascendingButton = (RadioButton) orderingGroup.findViewById(R.id.rb_game_score_ordering_asc);
    }

    public LinearLayout getRoot() {
        return root;
    }

    /**
     * Both buttons are set directly, so after any call exactly one of them is checked.
     */
    public void setDescending(boolean flag) {
        descendingButton.setChecked(flag);
        ascendingButton.setChecked(!flag);
    }

    public EditText getTitleInput() {
        return titleInput;
    }

    public RadioGroup getOrderingGroup() {
        return orderingGroup;
    }

    public RadioGroup getTypeGroup() {
        return typeGroup;
    }

}
