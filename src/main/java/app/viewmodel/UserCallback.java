package app.viewmodel;

import app.ui.SingleLiveEvent;
import rf.poputi.Data.Models.SimpleResponse;
import rf.poputi.Data.Models.User;

public class UserCallback implements x.d<SimpleResponse<User>> {
    public final AccountViewModel viewModel;
    public final SingleLiveEvent result;

    public UserCallback(AccountViewModel viewModel, SingleLiveEvent result) {
        this.viewModel = viewModel;
        this.result = result;
    }

    @Override
    public void a(x.b<SimpleResponse<User>> call, Throwable t) {
        result.j(new SimpleResponse<>(t.getMessage()));
        viewModel.loading.j(false);
    }

    /**
     * On success userResult gets a new SimpleResponse wrapping only the data. result still gets
     * the full response, and loading gets false on both outcomes.
     */
    @Override
    public void b(x.b<SimpleResponse<User>> call, x.a0<SimpleResponse<User>> response) {
        if (response.b.isSuccess())
            viewModel.userResult.j(new SimpleResponse<>(response.b.getData()));

        result.j(response.b);
        viewModel.loading.j(false);
    }
}
