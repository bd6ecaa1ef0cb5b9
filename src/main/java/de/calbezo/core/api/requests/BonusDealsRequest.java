/*
 * Loads the bonus deal list for one brand from the bonus-deals service. The brand is given
 * directly, taken from an App value, or defaulted.
 */
package de.calbezo.core.api.requests;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import de.calbezo.core.api.App;
import de.calbezo.core.api.MyBonusDealsApiService;
import de.calbezo.core.api.RequestSigner;
import de.calbezo.core.api.types.BonusDealList;

public class BonusDealsRequest extends RetrofitSpiceRequest<BonusDealList, MyBonusDealsApiService> {

    protected final String brand;

    public BonusDealsRequest() {
        // The no-argument form uses the same brand string as the App-based constructor.
        this("monsterdealz");
    }

    public BonusDealsRequest(App app) {
        super(BonusDealList.class, MyBonusDealsApiService.class);
        // Every app currently uses the same brand.
        switch (app) {
            case MONSTER_DEALZ:
            default:
                this.brand = "monsterdealz";
        }
    }

    public BonusDealsRequest(String brand) {
        super(BonusDealList.class, MyBonusDealsApiService.class);
        this.brand = brand;
    }

    @Override
    public BonusDealList loadDataFromNetwork() {
        // A new signing token is generated on each load, so retries are signed afresh.
        return getService().getBonusDeals(brand, "YOUR_API_KEY", RequestSigner.generateToken());
    }
}
