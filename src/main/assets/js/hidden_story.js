(function () {
    var id = 'story_id_param';
    var target = document.querySelector('[data-story-id="' + id + '"]');
    if (!target || document.getElementById('btn_' + id)) return;
    var nodes = document.querySelectorAll('[data-story-id]');
    for (var i = 0; i < nodes.length; i++) {
        if (nodes[i] !== target) nodes[i].style.display = 'none';
    }
    var btn = document.createElement('button');
    btn.id = 'btn_' + id;
    btn.textContent = '{{download}}';
    btn.onclick = function () { navAction.startDownload(id); };
    target.parentNode.insertBefore(btn, target.nextSibling);
})();
