/*
 * Builds the shake game screen. The constructor fills shared sine and cosine lookup tables.
 * loadTextures loads four 1024x1024 textures and wires them into the list of game controls that
 * the base class drives. The first loadTextures call creates both the textures and the controls.
 * Later calls, such as after unloadTextures, only reload the same texture objects, so the controls
 * keep their texture references. The tables are public static, so each new instance overwrites
 * them for every reader.
 */
package com.lordevik.shake.sjshake.play;

import android.content.Context;

import com.lordevik.shake.simpleengine.BSGameOption;
import com.lordevik.shake.simpleengine.BSGameUI;
import com.lordevik.shake.simpleengine.BSGameValues;
import com.lordevik.shake.simplegl.dGLTexture;
import com.lordevik.shake.sjshake.utils.DownloadUtils;
import com.lordevik.shake.sjshake.value.StaticValues;

import javax.microedition.khronos.opengles.GL10;

public class AndroidShakeGameUI extends BSGameUI {
	
	private Context mContext;
	/**
	 * Set at the end of every loadTextures call; while false the next call builds the textures and
	 * controls, and once true it only reloads them.
	 */
	protected boolean isLoaded = false;
	/**
	 * Each sinN/cosN pair samples [0, PI] in 2N equal steps and so holds 2N+1 entries; for example
	 * sin3 has 7 entries spaced PI/6 apart, and sin60 has 121 spaced PI/120 apart.
	 */
	public static double[] sin3;
	public static double[] cos3;
	
	public static double[] sin5;
	public static double[] cos5;
	
	public static double[] sin10;
	public static double[] cos10;
	
	public static double[] sin15;
	public static double[] cos15;

	public static double[] sin20;
	public static double[] cos20;

	public static double[] sin30;
	public static double[] cos30;
	
	public static double[] sin60;
	public static double[] cos60;
	public AndroidShakeGameUI(Context context){
		this.mContext = context;
		// Every control built in loadTextures is handed this same shared values object.
		values = BSGameValues.bsGameValues;
		
		sin3 = new double[7];
		cos3 = new double[7];
		sin5 = new double[11];
		cos5 = new double[11];
		sin10 = new double[21];
		cos10 = new double[21];
		sin15 = new double[31];
		cos15 = new double[31];
		sin20 = new double[41];
		cos20 = new double[41];
		sin30 = new double[61];
		cos30 = new double[61];
		sin60 = new double[121];
		cos60 = new double[121];
		double radians;
		
		// lookup tables over [0, PI]; values below 1e-9 are clamped to 0
		for(int i=0;i<=6;i++){
			// With i running from 0 to 6 the angles are 0, PI/6, ..., PI; sin3[3] = sin(PI/2) =
			// 1.0, while sin3[6] = sin(PI) is about 1.2e-16, which the clamp stores as 0.
			radians = Math.PI * i / 6.0;
			sin3[i] = Math.sin(radians);
			if(sin3[i] < 0.000000001){
				sin3[i] = 0.0;
			}
			cos3[i] = Math.cos(radians);
			if(cos3[i] < 0.000000001){
				cos3[i] = 0.0;
			}
		}
		for(int i=0;i<=10;i++){
			radians = Math.PI * i / 10.0;
			sin5[i] = Math.sin(radians);
			if(sin5[i] < 0.000000001){
				sin5[i] = 0.0;
			}
			cos5[i] = Math.cos(radians);
			if(cos5[i] < 0.000000001){
				cos5[i] = 0.0;
			}
		}
		for(int i=0;i<=20;i++){
			radians = Math.PI * i / 20.0;
			sin10[i] = Math.sin(radians);
			if(sin10[i] < 0.000000001){
				sin10[i] = 0.0;
			}
			cos10[i] = Math.cos(radians);
			if(cos10[i] < 0.000000001){
				cos10[i] = 0.0;
			}
		}
		for(int i=0;i<=30;i++){
			radians = Math.PI * i / 30.0;
			sin15[i] = Math.sin(radians);
			if(sin15[i] < 0.000000001){
				sin15[i] = 0.0;
			}
			cos15[i] = Math.cos(radians);
			if(cos15[i] < 0.000000001){
				cos15[i] = 0.0;
			}
		}
		for(int i=0;i<=40;i++){
			radians = Math.PI * i / 40.0;
			sin20[i] = Math.sin(radians);
			if(sin20[i] < 0.000000001){
				sin20[i] = 0.0;
			}
			cos20[i] = Math.cos(radians);
			if(cos20[i] < 0.000000001){
				cos20[i] = 0.0;
			}
		}
		for(int i=0;i<=60;i++){
			radians = Math.PI * i / 60.0;
			sin30[i] = Math.sin(radians);
			if(sin30[i] < 0.000000001){
				sin30[i] = 0.0;
			}
			cos30[i] = Math.cos(radians);
			if(cos30[i] < 0.000000001){
				cos30[i] = 0.0;
			}
		}
		for(int i=0;i<=120;i++){
			radians = Math.PI * i / 120.0;
			sin60[i] = Math.sin(radians);
			if(sin60[i] < 0.000000001){
				sin60[i] = 0.0;
			}
			cos60[i] = Math.cos(radians);
			if(cos60[i] < 0.000000001){
				cos60[i] = 0.0;
			}
		}
		
		frame = 120;
	}
	
	@Override
	public void loadTextures(GL10 gl) {
		// Base class loading runs before this class adds its own textures to _textures.
		super.loadTextures(gl);
		String EXT_PATH = StaticValues.sharedStaticValues().EXT_PATH;
		if(!isLoaded){
			// background
			dGLTexture texture = new dGLTexture();
			texture.setWidthHeight(1024, 1024);
			// The file path is EXT_PATH joined with the name DownloadUtils.setConvertMD5 derives
			// from the option's texture name. These are the same option fields LoadingActivity
			// queues for download. The second argument is 1 here and 0 for the other three
			// textures.
			texture.setNativeFileName(EXT_PATH+DownloadUtils.setConvertMD5(BSGameOption.bsGameOption.TextureBGAniMode),1);
			texture.loadGLTextureNatively();
			this._textures.add(texture);
			// background 2 
			texture = new dGLTexture();
			texture.setWidthHeight(1024, 1024);
			texture.setNativeFileName(EXT_PATH+DownloadUtils.setConvertMD5(BSGameOption.bsGameOption.TextureBGAniSetMode),0);
			texture.loadGLTextureNatively();
			this._textures.add(texture);
			// background 3 
			texture = new dGLTexture();
			texture.setWidthHeight(1024, 1024);
			// select == 1 picks the tap-mode file; any other value picks the shake-mode file. The
			// same choice is made for texture 3 below.
			if(BSGameOption.bsGameOption.select == 1){
				texture.setNativeFileName(EXT_PATH+DownloadUtils.setConvertMD5(BSGameOption.bsGameOption.TextureTapBGSetMode),0);
			}else{
				texture.setNativeFileName(EXT_PATH+DownloadUtils.setConvertMD5(BSGameOption.bsGameOption.TextureShakeBGSetMode),0);
			}
			texture.loadGLTextureNatively();
			this._textures.add(texture);
			texture = new dGLTexture();
			texture.setWidthHeight(1024, 1024);
			if(BSGameOption.bsGameOption.select == 1){
				texture.setNativeFileName(EXT_PATH+DownloadUtils.setConvertMD5(BSGameOption.bsGameOption.TextureTapMode),0);
			}else{
				texture.setNativeFileName(EXT_PATH+DownloadUtils.setConvertMD5(BSGameOption.bsGameOption.TextureShakeMode),0);
			}
			texture.loadGLTextureNatively();
			this._textures.add(texture);
			// Empties the control list so that it holds only the controls built below.
			if(!mGameControls.isEmpty()){
				mGameControls.removeAllElements();
			}
			// background animation
			AndroidShakeGameControlBG bgcontrol = new AndroidShakeGameControlBG(this._textures.get(0));
			// Controls depend on _textures indexes 0 to 3, which are fixed by the add order above.
			// Reordering those adds would hand controls the wrong image.
			bgcontrol.values = values;
			this.mGameControls.add(bgcontrol);
			// bg effect
			AndroidShakeGameControlBGAni bganicontrol = new AndroidShakeGameControlBGAni(this._textures.get(1));
			bganicontrol.values = values;
			this.mGameControls.add(bganicontrol);
			// The note background control takes textures 2 and 3 in that order, while the note
			// control on the next step takes them as 3 and then 2.
			AndroidShakeGameControlNoteBG bgnotecontrol = new AndroidShakeGameControlNoteBG(this._textures.get(2),this._textures.get(3));
			bgnotecontrol.values = values;
			this.mGameControls.add(bgnotecontrol);
			AndroidShakeGameControlNote notecontrol = new AndroidShakeGameControlNote(this._textures.get(3),this._textures.get(2));
			notecontrol.values = values;
			this.mGameControls.add(notecontrol);
			// The score, life, fever, booster and special-effect controls all draw from texture 3.
			AndroidShakeGameScoreControl scorecontrol = new AndroidShakeGameScoreControl(this._textures.get(3));
			scorecontrol.values = values;
			this.mGameControls.add(scorecontrol);
			AndroidShakeGameLifeControl lifecontrol = new AndroidShakeGameLifeControl(this._textures.get(3));
			lifecontrol.values = values;
			this.mGameControls.add(lifecontrol);
			AndroidShakeGameFeverControl fevercontrol = new AndroidShakeGameFeverControl(this._textures.get(3));
			fevercontrol.values = values;
			this.mGameControls.add(fevercontrol);
			AndroidShakeGameBoosterControl boostercontrol = new AndroidShakeGameBoosterControl(this._textures.get(3));
			boostercontrol.values = values;
			this.mGameControls.add(boostercontrol);
			// special effects
			AndroidShakeGameSpecialEffects specialeffectscontrol = new AndroidShakeGameSpecialEffects(this._textures.get(3));
			specialeffectscontrol.values = values;
			this.mGameControls.add(specialeffectscontrol);
			
		}else{
			// Later calls reuse the existing texture objects and reload each into GL; no controls
			// are rebuilt.
			for(int i=0;i<this._textures.size();i++){
				this._textures.get(i).loadGLTextureNatively();
			}
		}
		isLoaded = true;
	}
	
	@Override
	public void unloadTextures() {
		// Releases each texture but keeps it in _textures, so the next loadTextures call reloads
		// it through its else branch.
		for(int i=0;i<this._textures.size();i++){
			this._textures.get(i).unloadTexture();
		}
	}
	
	@Override
	public void render(GL10 gl) {
		super.render(gl);
	}
}
