package app.viewmodel;

import app.ui.SingleLiveEvent;
import rf.poputi.Data.Models.SimpleResponse;
import rf.poputi.Data.Models.Story;

/**
 * Stories arrive as an array. result gets it or the failure message, then
 * ProgressViewModel.loading gets false either way.
 */
public class StoryCallback implements x.d<SimpleResponse<Story[]>> {
    public final ProgressViewModel viewModel;
    public final SingleLiveEvent result;

    public StoryCallback(ProgressViewModel viewModel, SingleLiveEvent result) {
        this.viewModel = viewModel;
        this.result = result;
    }

    @Override
    public void a(x.b<SimpleResponse<Story[]>> call, Throwable t) {
        result.j(new SimpleResponse<>(t.getMessage()));
        viewModel.loading.j(false);
    }

    @Override
    public void b(x.b<SimpleResponse<Story[]>> call, x.a0<SimpleResponse<Story[]>> response) {
        result.j(response.b);
        viewModel.loading.j(false);
    }
}
