package com.veldetra.sleepyalarm.Objects;

/** Class to capture from the string, the name and the uri of the selected music
 *
 * GOOGLE OR OTHER EXAMPLE STRING: Summertime (ringtone):content://media/internal/audio/media/7
 *
 * OTHERS EXAMPLE OUT: getNameMusic: Summertime (ringtone) / getUriMusic : content://media/internal/audio/media/7
 *
 *
 *
 * SOLO SAME STRING: Calma:3
 *
 * getNameMusic: Calma / getUriMusic : 3
 * */

public class ClassMusicStringConverter {

    String strMusic;

    public ClassMusicStringConverter() {
    }

    public ClassMusicStringConverter(String strMusic) {
        this.strMusic = strMusic;
    }

    /**
     * The "Spotify" check runs first, so any string containing that word is read with the Spotify
     * layout. A null string throws on contains().
     */
    public String getNameMusic(){
        String strName;
        if (strMusic.contains("Spotify")){
            strName = strMusic.split(":")[1].trim();
        }else if (strMusic.contains("content:")){
            // Everything before the URI, so a colon in the name stays in it.
            strName = strMusic.substring(0, Math.max(0, strMusic.lastIndexOf("content:") - 1)).trim();
        }else {
            strName = strMusic.split(":")[0].trim();
        }
        return strName;
    }

    public String getUriMusic(){
        String uri;
        if (strMusic.contains("Spotify")){
            // Needs at least five colon-separated fields. Fields 2 to 4 are joined back with
            // colons.
            uri = strMusic.split(":")[2] + ":"+
                    strMusic.split(":")[3]+":"+
                    strMusic.split(":")[4];
        }else if (strMusic.contains("content:")){
            // The URI starts at its "content:", whatever colons the name holds:
            // "Alarm: Dawn:content://media/internal/audio/media/7" gives "content://media/...".
            uri = strMusic.substring(strMusic.lastIndexOf("content:"));
        }else if(strMusic.split(":").length > 2){
			uri = strMusic.split(":")[1] +":"+
                    strMusic.split(":")[2];
		}else{
            uri = strMusic.split(":")[1];
        }

        return uri;
    }

    public String getStrMusic() {
        return strMusic;
    }

    public void setStrMusic(String strMusic) {
        this.strMusic = strMusic;
    }
}
