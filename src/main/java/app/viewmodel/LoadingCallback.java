package app.viewmodel;

import app.ui.SingleLiveEvent;
import rf.poputi.Data.Models.SimpleResponse;

/**
 * Same shape for an untyped SimpleResponse. result always gets a response, then
 * LoadingViewModel.loading gets false, whether the call returns or throws.
 */
public class LoadingCallback implements x.d<SimpleResponse> {
    public final LoadingViewModel viewModel;
    public final SingleLiveEvent result;

    public LoadingCallback(LoadingViewModel viewModel, SingleLiveEvent result) {
        this.viewModel = viewModel;
        this.result = result;
    }

    @Override
    public void b(x.b<SimpleResponse> call, x.a0<SimpleResponse> response) {
        result.j(response.b);
        viewModel.loading.j(false);
    }

    @Override
    public void a(x.b<SimpleResponse> call, Throwable t) {
        result.j(new SimpleResponse<>(t.getMessage()));
        viewModel.loading.j(false);
    }
}
