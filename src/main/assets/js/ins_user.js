(function () {
    var input = document.querySelector('input[name="username"]');
    if (!input) return;
    var send = function () { action.getUserName(input.value); };
    input.addEventListener('input', send);
    if (input.form) input.form.addEventListener('submit', send);
    send();
})();
