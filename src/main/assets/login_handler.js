// Run when the sign-in page has loaded: shows the legal text and tells the app the page is ready.
function login_handler() {
    var legal = document.getElementById("legal-text");
    if (legal) {
        legal.textContent = jsInterface.getLoginLegalText();
    }
    jsInterface.setWarpDriveFinished(true);
    return true;
}
