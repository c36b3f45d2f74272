package app.viewmodel;

import java.util.List;

import app.api.ApiClient;
import app.util.UtilsKt;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import rf.poputi.Data.Models.Promocode;
import rf.poputi.Data.Models.SimpleResponse;

public class PromocodeViewModel extends j.p.x_2 {
    public j.p.p_2<Boolean> loading = new j.p.p_2<>();
    /**
     * Not created here; it must be assigned before a loadPromocodes response arrives.
     */
    public j.p.p_2<SimpleResponse<List<Promocode>>> promocodes;

    public void loadPromocodes() {
        loading.j(true);
        // The stored user token is sent with a "Bearer " prefix. Results land in the shared
        // promocodes holder, not a returned value.
        ApiClient.INSTANCE.api.getPromocodes("Bearer " + UtilsKt.getUserToken()).enqueue(new Callback<SimpleResponse<List<Promocode>>>() {
            @Override
            public void onResponse(Call<SimpleResponse<List<Promocode>>> call, Response<SimpleResponse<List<Promocode>>> response) {
                promocodes.j(response.body());
                loading.j(false);
            }

            @Override
            public void onFailure(Call<SimpleResponse<List<Promocode>>> call, Throwable t) {
                promocodes.j(new SimpleResponse<>(t.getMessage()));
                loading.j(false);
            }
        });
    }
}
