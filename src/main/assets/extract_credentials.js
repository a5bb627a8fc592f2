// Run when the sign-in form is posted: hands the entered user name and password to the app,
// which keeps them in memory for reconnecting.
(function () {
    var username = document.querySelector("input[name=username]");
    var password = document.querySelector("input[name=password]");
    if (username && password) {
        jsInterface.getCredentials(username.value, password.value);
    }
})();
