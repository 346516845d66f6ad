/*
 * Carries the banner image list in data on top of the fields inherited from BaseModel, with plain
 * accessors and no other logic.
 */
package com.welnonor.model;

import java.io.Serializable;
import java.util.List;

/*首页Banner图片实体*/
public class BannerImgModelResult extends BaseModel implements Serializable {
	
	private List<BannerImgModel> data;
	
    public List<BannerImgModel> getData() {
        return data;
    }

    public void setData(List<BannerImgModel> data) {
        this.data = data;
    }
}
