package app.editor.model;

import com.bradalio.newvideo.creator.lib.filter.gpu.GPUFilterType;

/** A filter the filter panel offers, with the name it shows. */
public class FilterItem {
    public final GPUFilterType filter;
    public final String name;

    public FilterItem(GPUFilterType filter, String name) {
        this.filter = filter;
        this.name = name;
    }
}
