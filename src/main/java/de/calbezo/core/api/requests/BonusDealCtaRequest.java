/*
 * Fetches the call-to-action URL for a brand's campaign from the bonus-deals service on the given
 * host.
 */
package de.calbezo.core.api.requests;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import de.calbezo.core.api.MyBonusDealsApiService;
import de.calbezo.core.api.RequestSigner;
import de.calbezo.core.api.model.CtaUrl;

public class BonusDealCtaRequest extends RetrofitSpiceRequest<CtaUrl, MyBonusDealsApiService> {

    private final String brand;
    private final String campaign;
    private final String host;

    public BonusDealCtaRequest(String brand, String campaign, String host) {
        super(CtaUrl.class, MyBonusDealsApiService.class);
        this.brand = brand;
        this.campaign = campaign;
        this.host = host;
    }

    @Override
    public CtaUrl loadDataFromNetwork() {
        // A fresh signing token is generated on every network attempt and sent together with the
        // constant key argument.
        return getService().getCtaUrl(host, brand, campaign, "YOUR_API_KEY", RequestSigner.generateToken());
    }
}
