/*
 * Edits the user's profile. The screen is filled from a User parcelable extra, and the save button
 * stays hidden until the form differs from what was loaded. Each text watcher and the male radio
 * recompute a hash of the whole form and compare it with initialFormHash. That baseline is taken
 * only at the end of onCreate, after every field has been filled. Saving validates the email, then
 * passes all values to ProfileViewModel.updateProfile. The result is handled by
 * UserSettingsResultListener, and loading state by UserSettingsLoadingListener.
 */
package rf.poputi.Views.UserSettings;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatRadioButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import java.util.Arrays;

import rf.poputi.Data.Models.User;
import rf.poputi.R;
import rf.poputi.Utils.CenteredToolbar;

import app.ui.InputMaskController;
import app.viewmodel.ProfileViewModel;
import app.usersettings.UserSettingsResultListener;
import app.usersettings.UserSettingsLoadingListener;
import app.util.UtilsKt;

public class UserSettingsActivity extends AppCompatActivity {
  /**
   * Placeholder held by initialFormHash until onCreate records the real baseline.
   */
  private static final int NO_STATE = 0;

  public ProfileViewModel viewModel;
  public EditText nameField;
  public EditText surnameField;
  public EditText emailField;
  public EditText birthField;
  public EditText growthField;
  public EditText weightField;

  public AppCompatImageButton approveIcon;
  public AppCompatImageButton saveButton;
  public AppCompatRadioButton maleRadio;
  public AppCompatRadioButton femaleRadio;
  public User user;
  public int initialFormHash = NO_STATE;

  /**
   * Returns the text unchanged, so the birth field shows its characters as typed instead of
   * hidden.
   */
  public class PlainTextTransformation extends PasswordTransformationMethod {
    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
      return source;
    }
  }

  /**
   * The EditText passed to the constructor is not kept. Each change recomputes the hash of the
   * whole form rather than of one field.
   */
  public class FieldChangeWatcher implements TextWatcher {

    public FieldChangeWatcher(EditText editText) {
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
      // Shows save only when the form hash differs from the loaded state, so typing a value and
      // then restoring it hides the button again.
      saveButton.setVisibility(computeFormHash() == initialFormHash ? View.GONE : View.VISIBLE);
    }
  }

  /**
   * Hashes the seven trimmed values in a fixed order, so whitespace-only edits do not count as
   * changes. Sex is encoded as "1" when male is checked and "2" otherwise, the same encoding the
   * save request uses.
   */
  public final int computeFormHash() {
    return Arrays.hashCode(new String[]{
      nameField.getText().toString().trim(),
      surnameField.getText().toString().trim(),
      emailField.getText().toString().trim(),
      maleRadio.isChecked() ? String.valueOf(1) : String.valueOf(2),
      birthField.getText().toString().trim(),
      growthField.getText().toString().trim(),
      weightField.getText().toString().trim()
    });
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_user_settings);

    CenteredToolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    toolbar.setTitle(R.string.my_data);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);

    // With no user extra, the method stops here: fields stay unfilled and no listeners are set up.
    user = getIntent().getParcelableExtra("user");

    if(user == null) {
      return;
    }

    TextView registeredAtText = findViewById(R.id.registeredAtText);

    // The creation date is formatted through formatDateOptions with flags (true, false); the
    // birthday below uses (true, true).
    registeredAtText.setText(getResources().getString(R.string.registered_at) + " " + UtilsKt.formatDateOptions(user.getCreated_at(), true, false));
    nameField = findViewById(R.id.nameInputField);
    surnameField = findViewById(R.id.familyInputField);
    emailField = findViewById(R.id.emailInputField);

    maleRadio = findViewById(R.id.radioMale);
    femaleRadio = findViewById(R.id.radioFemale);

    birthField = findViewById(R.id.birthInputField);
    growthField = findViewById(R.id.growthInputField);
    weightField = findViewById(R.id.weightInputField);
    approveIcon = findViewById(R.id.approveImage);
    saveButton = findViewById(R.id.saveBtn);

    // Attaches the input mask's own watcher to the birth field, in addition to the change watcher
    // added later.
    InputMaskController mIMask = new InputMaskController(birthField);
    mIMask.getEditText().addTextChangedListener(mIMask.getWatcher());
    birthField.setTransformationMethod(new UserSettingsActivity.PlainTextTransformation());

    // Set the data
    nameField.setText(user.getName());
    // Each watcher is added after its field's setText, so filling the form does not fire that
    // field's watcher.
    nameField.addTextChangedListener(new FieldChangeWatcher(nameField));
    surnameField.setText(user.getSurname());
    surnameField.addTextChangedListener(new FieldChangeWatcher(surnameField));
    emailField.setText(user.getEmail());
    emailField.addTextChangedListener(new FieldChangeWatcher(emailField));
    if(user.isEmail_verified()) {
      approveIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_approved));
      findViewById(R.id.approveEmailText).setVisibility(View.GONE);
    }

    // Sex id 2 checks the female radio; any other id leaves both radios in their layout state.
    if(user.getSex_id() == 2) {
      femaleRadio.setChecked(true);
    }

    // Only the male radio is watched, because computeFormHash reads only maleRadio's checked
    // state.
    maleRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        saveButton.setVisibility(computeFormHash() == initialFormHash ? View.GONE : View.VISIBLE);
      }
    });

    // A null birthday leaves the birth field empty.
    if(user.getBirthday() != null) {
      birthField.setText(UtilsKt.formatDateOptions(user.getBirthday(), true, true));
    }
    birthField.addTextChangedListener(new FieldChangeWatcher(birthField));
    growthField.setText(user.getGrowth());
    growthField.addTextChangedListener(new FieldChangeWatcher(growthField));

    weightField.setText(user.getWeight());
    weightField.addTextChangedListener(new FieldChangeWatcher(weightField));

    viewModel = new ViewModelProvider(this).get(ProfileViewModel.class);
    viewModel.loading.observe(this, new UserSettingsLoadingListener(this));

    saveButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Only the email is validated; an invalid one shows a toast and sends nothing.
        if(!UtilsKt.isValidEmail(emailField.getText().toString())) {
          UtilsKt.showShortToast(getResources().getString(R.string.incorrect_email));
          return;
        }

        // Values are sent untrimmed, although the change check trims them. The two nulls fill
        // parameters this screen does not edit.
        viewModel.updateProfile(
          nameField.getText().toString(),
          surnameField.getText().toString(),
          emailField.getText().toString(),
          growthField.getText().toString(),
          weightField.getText().toString(),
          birthField.getText().toString(),
          null,
          String.valueOf(maleRadio.isChecked() ? 1 : 2),
          null)
          .observe(UserSettingsActivity.this, new UserSettingsResultListener(UserSettingsActivity.this));
      }
    });

    // Must run last, after all fields and the radio are set, so the baseline matches the loaded
    // user.
    initialFormHash = computeFormHash();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }
}
