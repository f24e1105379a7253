/*
 * Serializable so a list of these can travel in a Bundle argument; the adapter hides either line
 * when it is null or empty.
 */
package com.belnovel.framework.uikit.widget.dialog.dialogFragment;

import java.io.Serializable;

public class ChoiceModel implements Serializable {

    public String content_1;
    public String content_2;

    public ChoiceModel(String content_1, String content_2) {
        this.content_1 = content_1;
        this.content_2 = content_2;
    }

    public ChoiceModel() {
    }
}
