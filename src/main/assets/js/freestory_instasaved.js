(function () {
    var links = document.querySelectorAll('a[href*="url="], a[download]');
    if (links.length > 0) navAction.getMediaStorySuccess();
    for (var i = 0; i < links.length; i++) {
        var a = links[i];
        if (a.getAttribute('data-nav')) continue;
        a.setAttribute('data-nav', '1');
        a.id = 'btn_' + i;
        a.textContent = '{{download}}';
        a.addEventListener('click', function () {
            navAction.sendButtonId(this.id);
        });
    }
})();
