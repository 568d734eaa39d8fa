(function () {
    var nodes = document.querySelectorAll('[data-story-id]');
    for (var i = 0; i < nodes.length; i++) {
        if (nodes[i].onclick) continue;
        nodes[i].onclick = function () {
            navAction.onItemClicked(this.getAttribute('data-story-id'));
        };
    }
})();
