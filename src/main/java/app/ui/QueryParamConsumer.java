/*
 * Splits the incoming String at '&' and passes the first piece and the second, or null when there
 * is no '&', to the callback. For example, "Main St 5 &Town" gives "Main St 5 " and "Town"; any
 * pieces after the second are dropped.
 */
package app.ui;

import java9.util.function.Consumer;

import rf.poputi.App;

public final class QueryParamConsumer implements Consumer {
    public final App.Callback handler;

    @Override
    public final void accept(Object obj) {
        String[] split = ((String) obj).split("&");
        this.handler.onResult(split[0], split.length > 1 ? split[1] : null);
    }

    public QueryParamConsumer(App.Callback callback) {
        this.handler = callback;
    }
}
