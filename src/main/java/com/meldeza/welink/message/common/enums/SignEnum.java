package com.meldeza.welink.message.common.enums;

/**
 * Sign-in states of the chat account. The status value is also sent to the message page as a
 * message code, so it stays clear of the page's own codes (600-606).
 */
public enum SignEnum {
    show_qr_code(700), logging(701), wait_confirm(702), expired_qr_code(703), init_failed(704),
    exception(705), logout(706), success(707), update(708);

    public int status;

    SignEnum(int status) {
        this.status = status;
    }
}
