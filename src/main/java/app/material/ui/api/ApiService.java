package app.material.ui.api;

import com.bradalio.newvideo.creator.material.bean.gif.GIFResponse;
import com.bradalio.newvideo.creator.material.bean.music.MusicResponse;
import com.bradalio.newvideo.creator.material.bean.sticker.StickerResponse;

import io.reactivex.Observable;
import retrofit2.Call;
import retrofit2.http.GET;

/** The material server's listings (paths relative to the base URL of ApiClient). */
public interface ApiService {
    @GET("api/stickers")
    Call<StickerResponse> getStickerGroups();

    /** The sticker listing again, as an RxJava stream. */
    @GET("api/stickers")
    Observable<StickerResponse> load();

    @GET("api/gifs")
    Call<GIFResponse> getGifGroups();

    @GET("api/musics")
    Call<MusicResponse> getMusicGroups();
}
