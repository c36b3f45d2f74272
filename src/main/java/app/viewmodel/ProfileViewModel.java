package app.viewmodel;

import app.api.ApiClient;
import app.ui.SingleLiveEvent;
import j.p.p_2;
import j.p.x_2;
import rf.poputi.Data.Models.SimpleResponse;
import rf.poputi.Data.Models.User;
import shared.common.util.helpers.CommonUtils;

public class ProfileViewModel extends x_2 {
    public p_2<Boolean> loading = new p_2<>();

    /**
     * Sends the profile fields and returns an event that receives one SimpleResponse. On both
     * outcomes, result gets its value before loading gets false.
     */
    public SingleLiveEvent<SimpleResponse<User>> updateProfile(String firstName, String lastName,
                                                               String secondName, String gender,
                                                               String birthday, String mail,
                                                               String city, String shopify,
                                                               Boolean reportMail) {
        // The event comes from CommonUtils.startLoading with loading and true. The callbacks below
        // pass false to the same flag.
        SingleLiveEvent<SimpleResponse<User>> result = CommonUtils.startLoading(loading, true);

        ApiClient.INSTANCE.updateUser(firstName, lastName, secondName, gender,
                birthday, mail, null, shopify, reportMail).s(new x.d<SimpleResponse<User>>() {
            @Override
            public void b(x.b<SimpleResponse<User>> call, x.a0<SimpleResponse<User>> response) {
                result.j(response.b);
                loading.j(false);
            }

            @Override
            public void a(x.b<SimpleResponse<User>> call, Throwable t) {
                result.j(new SimpleResponse<>(t.getMessage()));
                loading.j(false);
            }
        });

        return result;
    }
}
