/*
 * Matches a UserRole whose value equals the given type id. Any argument that is not a UserRole
 * throws ClassCastException from the cast.
 */
package app.verification;

import java9.util.function.Predicate;

import rf.poputi.Views.Verification.VerificationActivity;

public final class VerificationTypeMatchPredicate implements Predicate {
    public final int typeId;

    public VerificationTypeMatchPredicate(int typeId) {
        this.typeId = typeId;
    }

    @Override
    public final boolean test(Object obj) {
        return ((VerificationActivity.UserRole) obj).value == typeId;
    }
}
