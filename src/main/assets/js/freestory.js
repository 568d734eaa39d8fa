(function () {
    if (window.__storiesSent) return;
    var user = location.pathname.split('/').filter(Boolean).pop() || '';
    var items = [];
    var nodes = document.querySelectorAll('video, img');
    for (var i = 0; i < nodes.length; i++) {
        var n = nodes[i];
        var isVideo = n.tagName === 'VIDEO';
        var src = isVideo ? (n.currentSrc || n.src) : n.src;
        if (!src) continue;
        var id = n.getAttribute('data-id') || String(items.length);
        n.setAttribute('data-story-id', id);
        items.push({
            id: id,
            is_video: isVideo,
            display_url: isVideo ? (n.poster || '') : src,
            video_duration: isVideo ? Math.round(n.duration || 0) : 0,
            video_resources: isVideo ? [{src: src, config_width: n.videoWidth, config_height: n.videoHeight}] : [],
            display_resources: isVideo ? [] : [{src: src}],
            owner: {username: user, profile_pic_url: ''}
        });
    }
    window.__storiesSent = true;
    navAction.onGetStories(JSON.stringify(items));
})();
