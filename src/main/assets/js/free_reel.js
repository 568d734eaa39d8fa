(function () {
    var url = '{{url}}';
    var input = document.querySelector('input[type="url"], input[type="text"], input:not([type])');
    if (input && sessionStorage.getItem('reel_url') !== url) {
        sessionStorage.setItem('reel_url', url);
        input.value = url;
        input.dispatchEvent(new Event('input', {bubbles: true}));
        var btn = (input.form || document).querySelector('button[type="submit"], input[type="submit"], button');
        if (btn) btn.click(); else if (input.form) input.form.submit();
    }
    if (window.__reelTimer) return;
    window.__reelTimer = setInterval(function () {
        var a = document.querySelector('a[href*="url="]');
        if (!a) return;
        clearInterval(window.__reelTimer);
        navAction.onGetReelVideos(a.href);
    }, 1000);
})();
