package au.com.melmeren.point.net.engine.util;

import au.com.melmeren.application.model.geo.Fence;
import au.com.melmeren.point.net.engine.FenceInfo;

/**
 * Fence information Factory
 */
public abstract class FenceInfoFactory {
    /**
     *
     * @param fence the fence to convert, may be null
     * @return  FenceInfo, or null if fence is null
     */
    public static FenceInfo toFenceInfo(Fence fence){
        if(fence==null){
            return null;
        }
        else{
            // Copies id, name, application id, geometry and description, in that argument order.
            return new FenceInfo(fence.getId(),fence.getName(),fence.getApplicationId(),fence.getGeometry(),fence.getDescription());
        }
    }
}
