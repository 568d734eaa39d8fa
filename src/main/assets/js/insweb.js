(function () {
    var links = document.querySelectorAll('article a[href*="/p/"], article a[href*="/reel/"], article a[href*="/tv/"]');
    for (var i = 0; i < links.length; i++) {
        var article = links[i].closest('article');
        if (!article || article.querySelector('.insweb_download')) continue;
        var btn = document.createElement('button');
        btn.className = 'insweb_download';
        btn.textContent = 'Download';
        btn.setAttribute('data-url', links[i].href.split('?')[0]);
        btn.onclick = function (e) {
            e.preventDefault();
            e.stopPropagation();
            callback.onClicked(this.getAttribute('data-url'));
        };
        article.insertBefore(btn, article.firstChild);
    }
})();
