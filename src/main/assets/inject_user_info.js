// Fills the sign-in form with the user name and MFA code that a workspaces:// link supplied.
(function () {
    var username = jsInterface.getUriInfoUserName();
    var mfaCode = jsInterface.getUriInfoMFA();
    var usernameField = document.querySelector("input[name=username]");
    var mfaField = document.querySelector("input[name=mfa]");
    if (username && usernameField) {
        usernameField.value = username;
    }
    if (mfaCode && mfaField) {
        mfaField.value = mfaCode;
    }
})();
