package au.com.melmeren.point.net.engine.util;

import au.com.melmeren.application.model.geo.Fence;
import au.com.melmeren.point.net.engine.FenceInfo;

/**
 * Fence information Factory
 */
public abstract class FenceInfoFactory {
    /**
     *
     * @param f the fence to convert, may be null
     * @return  FenceInfo, or null if f is null
     */
    public static FenceInfo toFenceInfo(Fence f){
        if(f==null){
            return null;
        }
        else{
            // Copies id, name, application id, geometry and description, in that argument order.
            return new FenceInfo(f.getId(),f.getName(),f.getApplicationId(),f.getGeometry(),f.getDescription());
        }
    }
}
