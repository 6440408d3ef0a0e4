/*
 * Shows the registration form, fills its drop-downs from server data and submits the entered
 * values. Country, city and registration results arrive through three ResponseReceiver instances
 * that are created in onCreate and registered only between onResume and onPause. Picking a country
 * requests its cities, and the city response decides whether the city drop-down or the free-text
 * city field is shown, which in turn decides which of the two is sent. A register click checks the
 * passwords and both consent boxes before calling the API controller. Returned field errors turn
 * the matching labels red, and success opens the login screen with the new credentials.
 */
package lt.alberel.messenger.fragment;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.selvevik.pxm.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import lt.alberel.messenger.AlberelConfig;
import lt.alberel.messenger.activity.BaseActivity;
import lt.alberel.messenger.model.GetCityResponse;
import lt.alberel.messenger.model.GetCountryResponse;
import lt.alberel.messenger.model.StringArray;
import lt.alberel.messenger.receiver.ResponseReceiver;
import lt.alberel.messenger.utils.Callbacks;
import lt.alberel.messenger.utils.Logger;
import lt.alberel.messenger.widget.DropDownView;
import lt.alberel.messenger.widget.StyledEditText;

public class RegisterFragment extends BaseFragment implements DatePickerDialog.OnDateSetListener {

    @InjectView(R.id.tvTitle_RegisterFragment) TextView tvTitle;
    @InjectView(R.id.tvUsername_RegisterFragment) TextView tvUsername;
    @InjectView(R.id.etUsername_RegisterFragment) StyledEditText etUsername;
    @InjectView(R.id.tvEmail_RegisterFragment) TextView tvEmail;
    @InjectView(R.id.etEmail_RegisterFragment) StyledEditText etEmail;
    @InjectView(R.id.tvPassword_RegisterFragment) TextView tvPassword;
    @InjectView(R.id.etPassword_RegisterFragment) StyledEditText etPassword;
    @InjectView(R.id.tvRepeatPassword_RegisterFragment) TextView tvRepeatPassword;
    @InjectView(R.id.etRepeatPassword_RegisterFragment) StyledEditText etRepeatPassword;
    @InjectView(R.id.tvCountry_RegisterFragment) TextView tvCountry;
    @InjectView(R.id.ddvCountry_RegisterFragment) DropDownView ddvCountry;
    @InjectView(R.id.tvCity_RegisterFragment) TextView tvCity;
    @InjectView(R.id.ddvCity_RegisterFragment) DropDownView ddvCity;
    @InjectView(R.id.etOtherCity_RegisterFragment) StyledEditText etOtherCity;
    @InjectView(R.id.tvBirthday_RegisterFragment) TextView tvBirthday;
    @InjectView(R.id.etBirthday_RegisterFragment) StyledEditText etBirthday;
    @InjectView(R.id.tvSex_RegisterFragment) TextView tvSex;
    @InjectView(R.id.ddvSex_RegisterFragment) DropDownView ddvSex;
    @InjectView(R.id.tvGender_RegisterFragment) TextView tvGender;
    @InjectView(R.id.ddvGender_RegisterFragment) DropDownView ddvGender;
    @InjectView(R.id.svMain) ScrollView svMain;
    @InjectView(R.id.btnRegister_RegisterFragment) Button btnRegister;

    /**
     * Birthday parts set by onDateSet. They stay 0 until a date is picked, and mMonth keeps the
     * picker's zero-based month.
     */
    private int mYear, mMonth, mDay;

    /**
     * Created once in onCreate and never reassigned, so onPause and onResume can use them without
     * null checks.
     */
    private ResponseReceiver mGetCountriesReceiver, mGetCitiesReceiver, mRegisterReceiver;

    private TextView tvTerms;
    private TextView tvPolicy;
    private CheckBox checkBoxTerms;
    private CheckBox checkBoxPolicy;
    /**
     * Mirror the two consent check boxes; registration is sent only when both are true.
     */
    private boolean isTermsChecked;
    private boolean isPolicyChecked;
	
	/**
	 * The arguments bundle is empty, but setting it means getArguments returns a Bundle rather
	 * than null.
	 */
	public static RegisterFragment newInstance() {
        RegisterFragment f = new RegisterFragment();
        Bundle args = new Bundle();
        f.setArguments(args);

        return f;
    }

    /**
     * Both consent flags start false, so a fresh form cannot register until both boxes have been
     * ticked.
     */
    public RegisterFragment() {
        isTermsChecked = false;
        isPolicyChecked = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeReceivers();
    }

    /**
     * Unregistering here pairs with registering in onResume, so a response that arrives while the
     * fragment is paused does not reach these callbacks.
     */
    @Override
    public void onPause() {
        super.onPause();
        mGetCountriesReceiver.unregister(getActivity());
        mGetCitiesReceiver.unregister(getActivity());
        mRegisterReceiver.unregister(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // These action strings must match the ones the responses are broadcast under.
        // processValidationAndRegistration also uses "action.register" when it reports a local
        // password error.
        mGetCountriesReceiver.register(getActivity(), "action.get_countries");
        mGetCitiesReceiver.register(getActivity(), "action.get_cities");
        mRegisterReceiver.register(getActivity(), "action.register");
    }

    /**
     * Must run before onResume, because onResume registers these receivers; calling it from
     * onCreate guarantees that order.
     */
    private void initializeReceivers() {
        mGetCountriesReceiver = new ResponseReceiver(new Callbacks.GetCountries() {
            @Override
            public void OnGetCountriesSuccess(GetCountryResponse response) {
                // The country list replaces the drop-down content, and a selection from it
                // triggers the cities request wired in populateContent.
                ddvCountry.setContent(response.getCountries());
            }

            @Override
            public void OnGetCountriesError(String error) {
                Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
            }
        });
        mGetCitiesReceiver = new ResponseReceiver(new Callbacks.GetCities() {
            @Override
            public void OnGetCitiesSuccess(GetCityResponse response) {
                // An empty city list hides the drop-down and shows the free-text field. That
                // changes what processValidationAndRegistration sends: otherCity instead of
                // cityId.
                if (response.getCities().getCity().size() > 0) {
                    ddvCity.setContent(response.getCities());
                    ddvCity.setVisibility(View.VISIBLE);
                    etOtherCity.setVisibility(View.GONE);
                } else {
                    ddvCity.setVisibility(View.GONE);
                    etOtherCity.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void OnGetCitiesError(String error) {
                Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
            }
        });
        mRegisterReceiver = new ResponseReceiver(new Callbacks.Register() {
            // On success the fragment is replaced by a LoginFragment built with the username and
            // password from the response.
            @Override
            public void OnRegisterSuccess(String username, String password) {
                ((BaseActivity) getActivity()).switchContent(LoginFragment.newInstance(username, password));
            }

            @Override
            public void OnRegisterError(HashMap<String, String> errors) {
                handleRegisterError(errors);
            }
        });
    }

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ButterKnife.inject must run before populateContent and initializeStrings, because both
        // read the injected fields.
        View view = inflater.inflate(R.layout.fragment_register, container, false);
        ButterKnife.inject(this, view);
        AlberelConfig.isRegistrationOpened = true;
        // These four views are looked up by hand rather than injected, so the injector's reset
        // never clears them.
        tvTerms = (TextView) view.findViewById(R.id.termsText);
        tvPolicy = (TextView) view.findViewById(R.id.policyText);
        checkBoxTerms = (CheckBox) view.findViewById(R.id.checkBoxTerms);
        checkBoxPolicy = (CheckBox) view.findViewById(R.id.checkBoxPolicy);
        // The listeners only copy the box state into the flags; nothing is sent until the register
        // click.
        checkBoxPolicy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isPolicyChecked = isChecked;
            }
        });
        checkBoxTerms.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isTermsChecked = isChecked;
            }
        });
        tvTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // FLAG_ACTIVITY_NEW_TASK lets the browser open in its own task.
                final Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.dating-site.example/en/terms/"));
                browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(browserIntent);
            }
        });
        tvPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.chat-site.example/lt/privacy/"));
                browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(browserIntent);
            }
        });
		// Order matters: populateContent requests countries and wires the country listener on the
		// freshly injected views, and initializeStrings then sets labels and hints.
		populateContent();
        initializeStrings();
		return view;
    }

    /**
     * If strings or any getter throws, the catch swallows it. Every setter after the failing line
     * is skipped, so those labels keep their layout text.
     */
    private void initializeStrings() {
        try {
            tvTitle.setText(strings.getTblHdrCreateNewAccount());
            tvUsername.setText(strings.getTblHdrUsername());
            etUsername.setHint(strings.getEnterUsername());
            tvEmail.setText(strings.getTblHdrEmail());
            etEmail.setHint(strings.getEnterEmail());
            tvPassword.setText(strings.getTblHdrPassword());
            etPassword.setHint(strings.getEnterPassword());
            tvRepeatPassword.setText(strings.getTblHdrPasswordConf());
            etRepeatPassword.setHint(strings.getEnterPassword());
            tvCountry.setText(strings.getTblHdrCountry());
            ddvCountry.setHint(strings.getTblHdrCountry());
            tvCity.setText(strings.getTblHdrCity());
            ddvCity.setHint(strings.getEnterCity());
            etOtherCity.setHint(strings.getEnterCity());
            tvSex.setText(strings.getTblHdrSex());
            ddvSex.setHint(strings.getEnterSex());
            tvGender.setText(strings.getTblHdrSeeksFor());
            ddvGender.setHint(strings.getIAmLookingFor());
            tvBirthday.setText(strings.getTblHdrBirthDate());
            etBirthday.setHint(strings.getEnterBirthDate());
            btnRegister.setText(strings.getBtnCreateAccount());
        } catch (Exception ignored) {
        }
    }

	/**
	 * The countries request returns through mGetCountriesReceiver. That receiver is registered in
	 * onResume, which runs after onCreateView.
	 */
	private void populateContent() {
		//Get Countries
		mApiController.getCountries();

		//cities dropdown listener
		ddvCountry.setOnItemClickListener(new Callbacks.DropDownViewItemSelect() {
			// Each country selection issues a new cities request by its id, and the result
			// replaces the city drop-down content through mGetCitiesReceiver.
			@Override
			public void OnDropDownViewItemSelect(long id) {
				//Get Cities
				mApiController.getCities(id);
			}
		});

        // If the objective list has fewer than four entries, getSexValuesFromStrings throws. The
        // catch then leaves both drop-downs unset by this call, because the ddvGender line comes
        // after it.
        try {
            //sexes dropdown
            ddvSex.setContent(getSexValuesFromStrings(strings.getObjective()));
            //seeks dropdown
            ddvGender.setContent(strings.getObjective());
        } catch (Exception ignored){}
	}
    /**
     * Copies index i of both parallel lists together, so ids and labels stay aligned. For
     * objective ids [a, b, c, d, e] the result holds [b, c, d] with their matching labels. Index 0
     * is skipped, so at least four entries are required.
     */
    private StringArray getSexValuesFromStrings(StringArray strings) {
        StringArray list = new StringArray();
        List stringId = new ArrayList<>();
        List stringList = new ArrayList<>();

        // entries 1..3 of the objective list are the sex values
        for (int i = 1; i <= 3; i++) {
            stringId.add(strings.getStringID().get(i));
            stringList.add(strings.getString().get(i));
        }
        list.setStringID(stringId);
        list.setString(stringList);

        return list;
    }

	@OnClick(R.id.etBirthday_RegisterFragment)
	public void onBirthdayClick() {
        // The fragment passes itself as the listener, so the chosen date comes back through
        // onDateSet.
        DatePickerDialogFragment dialog = DatePickerDialogFragment.newInstance(this);
		dialog.show(getFragmentManager(), "");
	}

	@OnClick(R.id.btnRegister_RegisterFragment)
	public void onRegisterClick() {
		processValidationAndRegistration();
	}
	
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// Starts from the current time and overrides only the date fields; the time of day never
		// reaches the output format.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, monthOfYear);
		c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		// Two-digit year format: picking year 2000, month 0, day 5 shows "05.01.00", while mYear
		// keeps the full 2000.
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy", Locale.ENGLISH);
		String date = sdf.format(c.getTime());
		etBirthday.setText(date);

		// register receives these raw values, not the text shown in etBirthday.
		mYear = year;
		mMonth = monthOfYear;
		mDay = dayOfMonth;
	}
	
	private void processValidationAndRegistration() {

		String username = etUsername.getText();
		String email = etEmail.getText();
		String password = etPassword.getText();
		String repeatedPassword = etRepeatPassword.getText();
        // For sex and seeks, getSelectedId returns ids taken from the objective list's string ids,
        // as set up in populateContent.
        long seeks = ddvGender.getSelectedId();
		long countryId = ddvCountry.getSelectedId();
        long sexId = ddvSex.getSelectedId();
		// At most one of otherCity and cityId gets filled, depending on which city control is
		// visible. If neither control is visible, both stay null.
		String otherCity = null;
		Long cityId = null;
		if (etOtherCity.getVisibility() == View.VISIBLE) {
			//otherCity
			otherCity = etOtherCity.getText();
		} else if (ddvCity.getVisibility() == View.VISIBLE){
            //city
            cityId = ddvCity.getSelectedId();
        }

        // A mismatch is reported only for a non-empty password; with an empty password the flow
        // goes straight on to the consent check. The local error is handed to the API controller
        // under "action.register", the action name mRegisterReceiver is registered for.
        if (!password.equals(repeatedPassword) && !password.isEmpty()) {
            HashMap<String, String> errors = new HashMap<>();
            errors.put("password", getString(R.string.general_error_code));
            try {
                mApiController.handleError(errors, "action.register");
            } catch (Exception exc) {
                Logger.d(exc.toString());
            }
        } else {
            // Both consent boxes must be ticked, otherwise only a toast is shown and no request is
            // made. mDay, mMonth and mYear are sent as 0 when no date was picked.
            if (isTermsChecked && isPolicyChecked)
                mApiController.register(username, email, password, mDay, mMonth, mYear, countryId, cityId, otherCity, seeks, sexId);
            else
                Toast.makeText(getActivity(), "You should check our Terms and Conditions and Privacy Policy", Toast.LENGTH_SHORT).show();
        }

	}
	
	/**
	 * Each known key either marks its label red with the server message or restores the default
	 * label text and color, so errors from an earlier attempt are cleared. Keys are checked in the
	 * order gender, sex, city, country, password, email, username, and every match scrolls svMain.
	 * The last match therefore wins: with both "email" and "sex" errors, the view ends at tvEmail.
	 */
	private void handleRegisterError(HashMap<String, String> errors) {

        // A request-level error is shown as a toast, in addition to any field errors handled
        // below.
        if (errors.containsKey("key_request_errors")) {
            String requestError = errors.get("key_request_errors");
            Toast.makeText(getActivity(), requestError, Toast.LENGTH_SHORT).show();
        }

        Resources res = getResources();

        if (errors.containsKey("objective_ids")) {
            svMain.scrollTo(0, tvGender.getTop());
            String error = errors.get("objective_ids");
            tvGender.setText(error);
            tvGender.setTextColor(Color.RED);
        } else {
            tvGender.setText(R.string.gender_text);
            tvGender.setTextColor(res.getColor(R.color.contact_name_color));
        }

        if (errors.containsKey("sex")) {
            svMain.scrollTo(0, tvSex.getTop());
            String error = errors.get("sex");
            tvSex.setText(error);
            tvSex.setTextColor(Color.RED);
        } else {
            tvSex.setText(R.string.sex_text);
            tvSex.setTextColor(res.getColor(R.color.contact_name_color));
        }
		
		if (errors.containsKey("city_id")) {
            svMain.scrollTo(0, tvCity.getTop());
            String error = errors.get("city_id");
			tvCity.setText(error);
			tvCity.setTextColor(Color.RED);
		} else {
            tvCity.setText(R.string.city_text);
			tvCity.setTextColor(res.getColor(R.color.contact_name_color));
		}
		
		if (errors.containsKey("country_id")) {
            svMain.scrollTo(0, tvCountry.getTop());
            String error = errors.get("country_id");
			tvCountry.setText(error);
			tvCountry.setTextColor(Color.RED);
		} else {
            tvCountry.setText(R.string.country_text);
			tvCountry.setTextColor(res.getColor(R.color.contact_name_color));
		}
		
		if (errors.containsKey("password")) {
            svMain.scrollTo(0, tvPassword.getTop());
            String error = errors.get("password");
			tvPassword.setText(error);
			tvPassword.setTextColor(Color.RED);
		} else {
            tvPassword.setText(R.string.password_text);
			tvPassword.setTextColor(res.getColor(R.color.contact_name_color));
		}
		
		if (errors.containsKey("email")) {
            svMain.scrollTo(0, tvEmail.getTop());
            String error = errors.get("email");
			tvEmail.setText(error);
			tvEmail.setTextColor(Color.RED);
		} else {
            tvEmail.setText(R.string.email_text);
			tvEmail.setTextColor(res.getColor(R.color.contact_name_color));
		}
		
		if (errors.containsKey("username")) {
            svMain.scrollTo(0, tvUsername.getTop());
            String error = errors.get("username");
			tvUsername.setText(error);
			tvUsername.setTextColor(Color.RED);
		} else {
            tvUsername.setText(R.string.username_text);
			tvUsername.setTextColor(res.getColor(R.color.contact_name_color));
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
        Log.e("RegisterFragment", "onDestroy");
	}
}
