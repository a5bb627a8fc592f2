// Fits the sign-in page to the view's width and lets the user zoom it.
function webviewZoomControl() {
    var viewport = document.querySelector("meta[name=viewport]");
    if (!viewport) {
        viewport = document.createElement("meta");
        viewport.name = "viewport";
        document.head.appendChild(viewport);
    }
    viewport.content = "width=device-width, initial-scale=1, user-scalable=yes";
    return true;
}
