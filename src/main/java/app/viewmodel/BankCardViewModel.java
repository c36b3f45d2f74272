/*
 * Drives the bank-card screens through three requests: fetching the saved cards, adding a card by
 * id, which replies with CloudPayment3DS data, and confirming with confirm3ds using a transaction
 * id and paRes. Each request sets the shared loading flag to true, sends the user's bearer token,
 * and clears the flag when Retrofit answers or fails. The card list goes to the long-lived
 * bankCards field. The add and confirm calls each return a fresh one-shot event that receives
 * their single reply.
 */
package app.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.List;

import app.api.ApiClient;
import app.ui.SingleLiveEvent;
import app.util.UtilsKt;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import rf.poputi.Data.Models.BankCard;
import rf.poputi.Data.Models.CloudPayment3DS;
import rf.poputi.Data.Models.SimpleResponse;

public class BankCardViewModel extends ViewModel {
    /**
     * All three requests share this flag, so whichever call finishes first sets it to false, even
     * if another is still running.
     */
    public MutableLiveData<Boolean> loading = new MutableLiveData<>();
    /**
     * This must be assigned before loadBankCards is called, because this class only posts to it
     * and never creates it.
     */
    public MutableLiveData<SimpleResponse<List<BankCard>>> bankCards;

    public void loadBankCards() {
        loading.postValue(true);
        // The Authorization value is "Bearer " followed by the stored user token.
        ApiClient.INSTANCE.api.getCards("Bearer " + UtilsKt.getUserToken()).enqueue(new Callback<SimpleResponse<List<BankCard>>>() {
            @Override
            public void onResponse(Call<SimpleResponse<List<BankCard>>> call, Response<SimpleResponse<List<BankCard>>> response) {
                // Each load replaces the whole list value with the latest reply.
                bankCards.postValue(response.body());
                loading.postValue(false);
            }

            @Override
            public void onFailure(Call<SimpleResponse<List<BankCard>>> call, Throwable t) {
                // On failure, the list result carries only the exception message.
                bankCards.postValue(new SimpleResponse<>(t.getMessage()));
                loading.postValue(false);
            }
        });
    }

    public SingleLiveEvent<SimpleResponse> bindCard(String transactionId, String paRes) {
        final SingleLiveEvent<SimpleResponse> result = new SingleLiveEvent<>();
        loading.postValue(true);
        // Both the transaction id and paRes are sent as text/plain request bodies.
        ApiClient.INSTANCE.api.confirm3ds("Bearer " + UtilsKt.getUserToken(),
                RequestBody.create(MediaType.parse("text/plain"), transactionId),
                RequestBody.create(MediaType.parse("text/plain"), paRes)).enqueue(new Callback<SimpleResponse>() {
            @Override
            public void onResponse(Call<SimpleResponse> call, Response<SimpleResponse> response) {
                // The reply is posted before loading is cleared, the same order used by the other
                // two requests.
                result.postValue(response.body());
                loading.postValue(false);
            }

            @Override
            public void onFailure(Call<SimpleResponse> call, Throwable t) {
                result.postValue(new SimpleResponse<>(t.getMessage()));
                loading.postValue(false);
            }
        });
        // The event is returned before the call completes, and observers receive the reply later.
        return result;
    }

    public SingleLiveEvent<SimpleResponse<CloudPayment3DS>> requestCloudPayment(String id) {
        final SingleLiveEvent<SimpleResponse<CloudPayment3DS>> result = new SingleLiveEvent<>();
        loading.postValue(true);
        // The card id is sent as a single text/plain body along with the bearer header.
        ApiClient.INSTANCE.api.addCard("Bearer " + UtilsKt.getUserToken(),
                RequestBody.create(MediaType.parse("text/plain"), id)).enqueue(new Callback<SimpleResponse<CloudPayment3DS>>() {
            @Override
            public void onResponse(Call<SimpleResponse<CloudPayment3DS>> call, Response<SimpleResponse<CloudPayment3DS>> response) {
                result.postValue(response.body());
                loading.postValue(false);
            }

            @Override
            public void onFailure(Call<SimpleResponse<CloudPayment3DS>> call, Throwable t) {
                result.postValue(new SimpleResponse<>(t.getMessage()));
                loading.postValue(false);
            }
        });
        // A new event per call keeps one add's reply from reaching observers of an earlier one.
        return result;
    }
}
