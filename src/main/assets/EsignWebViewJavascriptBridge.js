// The page's side of the bridge. JsBridgeInjector drops these comment lines and joins the rest
// with no newline, so every statement ends with a semicolon.
(function() {
    if (window.EsignWebViewJavascriptBridge) {
        return;
    }
    var messageHandlers = {};
    var responseCallbacks = {};
    var uniqueId = 1;
    // Native reads the messages from the url of a hidden iframe: jsbridge:// and the JSON array.
    var doSend = function(message, responseCallback) {
        if (responseCallback) {
            var callbackId = 'cb_' + (uniqueId++) + '_' + new Date().getTime();
            responseCallbacks[callbackId] = responseCallback;
            message.callbackId = callbackId;
        }
        var frame = document.createElement('iframe');
        frame.style.display = 'none';
        frame.src = 'jsbridge://' + encodeURIComponent(JSON.stringify([message]));
        document.documentElement.appendChild(frame);
        setTimeout(function() {
            document.documentElement.removeChild(frame);
        }, 0);
    };
    var handleMessageFromNative = function(messageJSON) {
        var message = JSON.parse(messageJSON);
        if (message.responseId) {
            var responseCallback = responseCallbacks[message.responseId];
            if (responseCallback) {
                responseCallback(message.responseData);
                delete responseCallbacks[message.responseId];
            }
            return;
        }
        var reply = function(responseData) {
            if (message.callbackId) {
                doSend({ responseId: message.callbackId, responseData: responseData });
            }
        };
        var handler = messageHandlers[message.handlerName];
        if (handler) {
            handler(message.data, reply);
        }
    };
    window.EsignWebViewJavascriptBridge = {
        registerHandler: function(handlerName, handler) {
            messageHandlers[handlerName] = handler;
        },
        callHandler: function(handlerName, data, responseCallback) {
            doSend({ handlerName: handlerName, data: data }, responseCallback);
        },
        _handleMessageFromNative: handleMessageFromNative
    };
    var readyEvent = document.createEvent('Events');
    readyEvent.initEvent('EsignWebViewJavascriptBridgeReady');
    readyEvent.bridge = window.EsignWebViewJavascriptBridge;
    document.dispatchEvent(readyEvent);
})();
