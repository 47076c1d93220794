/*
 * Plain holder for one audio stream's properties, set and read directly through public fields.
 * Every field starts at 0, null, -1 or false until a caller assigns it.
 */
package com.bradalio.newvideo.creator.save.audio.guard;

public class AudioInfo
{
    public long     bitrate = 0;
    public long     duration = 0;
    public String   format = null;
    /**
     * Numeric sample format code, kept alongside the textual form in sample_format; its default is
     * -1 rather than 0.
     */
    public int      sample_format_i = -1;
    public String   sample_format = null;
    public long     channel_layout = 0;
    public int      channels = 0;
    public int      sample_rate = 0;
    public int      frameSize = 0;
    public boolean  isCanDecode = false;

    @Override
    public String toString()
    {
        // Builds one labelled line per field, joined by newline separators. Both sample format
        // fields print under the same label, with the numeric code first and the text second.
        return new StringBuilder().append(" Audio BitRate : ").append(bitrate)
                .append(" \n Audio Duration : ").append(duration)
                .append(" \n Audio Format : ").append(format)
                .append(" \n Audio Sample Format : ").append(sample_format_i)
                .append(" \n Audio Sample Format : ").append(sample_format)
                .append(" \n Audio Channel Layout : ").append(channel_layout)
                .append(" \n Audio Channels = ").append(channels)
                .append(" \n Audio Sample Rate : ").append(sample_rate)
                .append(" \n Audio Frame Size = ").append(frameSize)
                .append(" \n isCanDecode = ").append(isCanDecode).toString();
    }
}
