/*
 * Parses a company type from JSON and keeps only its id.
 */
package com.quareto.sociax.t4.model;

import com.quareto.sociax.thinksnsbase.bean.SociaxItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 企业类型. JSON: company_classify_id, title.
 */
public class ModelCompanyClassify extends SociaxItem {

    private int company_classify_id;

    public ModelCompanyClassify() {
    }

    public ModelCompanyClassify(JSONObject json) throws JSONException {
        // getInt throws JSONException when company_classify_id is missing or not numeric, so such
        // input fails construction.
        company_classify_id = json.getInt("company_classify_id");
    }

    public int getCompany_classify_id() {
        return company_classify_id;
    }
}
