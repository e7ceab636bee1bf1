/*
 * Event object carrying the UserBean from a completed login; the bean is fixed at construction.
 */
package com.norvavan.avatar.event;

import com.norvavan.avatar.bean.UserBean;

public class LoginSuccessEvent {

    private UserBean mUserBean;

    public LoginSuccessEvent(UserBean userBean) {
        this.mUserBean = userBean;
    }

    public UserBean getUserBean() {
        return mUserBean;
    }
}
