package com.garsator.jobify.response;

import com.garsator.jobify.bean.Dialog;

/**
 * A confirmation dialog written by the server: title and message plus the labels of its yes and no
 * buttons.
 */
public class ResponseDialog extends Dialog {

    private String buttonYes;
    private String buttonNo;

    public ResponseDialog() {
    }

    public String getButtonYes() {
        return buttonYes;
    }

    public void setButtonYes(String buttonYes) {
        this.buttonYes = buttonYes;
    }

    public String getButtonNo() {
        return buttonNo;
    }

    public void setButtonNo(String buttonNo) {
        this.buttonNo = buttonNo;
    }
}
