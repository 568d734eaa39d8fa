(function () {
    var btn = document.getElementById('btn_{{id}}');
    if (btn) btn.textContent = '{{szProgress}}';
})();
