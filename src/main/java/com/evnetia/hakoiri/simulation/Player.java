/*
 * Holds one simulated player's state: position, velocity, facing angle, attributes derived from
 * three inputs, and a timed holding lock. While the lock is active, most movement input is
 * ignored. Each frame an Update call saves position_last, moves the player by velocity, counts
 * down the holding and mis-timing ticks, and recomputes the 20-by-30 grid cell. The five-argument
 * Update also turns the player toward the input direction at a limited rate and reports whether
 * the facing is within kicking range. The remaining methods estimate speeds and delays (reaction,
 * turn, trap) for planning and start, end or cancel the lock. UndoMove relies on position_last to
 * put the player back after a collision.
 */
package com.evnetia.hakoiri.simulation;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

public class Player {

	/**
	 * Reasons stored in holding_reason; within this class only HR_JUMP changes behaviour, letting
	 * velocity follow input during the hold.
	 */
	public static final int HR_POSTHALT			= 0x00;
	public static final int HR_KICKING			= 0x01;	//	キック中
	public static final int HR_SLIDING			= 0x02;	//	スライディング
	public static final int HR_AFTERSLIDE		= 0x03;	//	スライディングによる転倒
	public static final int HR_AFTERSLIDED		= 0x04;	//	スライディングが空振り
	public static final int HR_AFTERKICK		= 0x05;	//	キックによる転倒
	public static final int HR_AFTERTRAP		= 0x06;	//	ボール喪失による転倒
	public static final int HR_AFTERCATCH		= 0x07;	//	ボールガードによる転倒
	public static final int HR_JUMP				= 0x08;	//	ボールジャンプによる硬直
	public static final int HR_AFTERCHARGE		= 0x09;	//	バックチャージによる転倒
	public static final int HR_AFTERCHARGED		= 0x0a;	//	相手を巻き込む程度の転倒＝バックチャージ

	/**
	 * Hold durations, in the same time units as the delta passed to Update.
	 */
	public static final float HTICK_AFTERSLIDED		= 3.0f;
	public static final float HTICK_AFTERTRAP		= 1.0f;
	public static final float HTICK_AFTERCHARGED	= 1.5f;
	public static final float HTICK_AFTERCHARGE		= 0.5f;
	public static final float HTICK_AFTERKICK		= 0.75f;
	public static final float HTICK_JUMP			= 1.0f;
	public static final float HTICK_AFTERSLIDE		= 1.0f;

	/**
	 * Grid cell indices, each cell 3.5 units wide, recomputed whenever position changes.
	 */
	public int cells_w, cells_h;

	public static final float POSTHALTTICK = 0.5f;	//	ポストホールドモード＝キック後硬直

	public static final float HEIGHT = 2.0f;
	public static final float RADIUS = 0.5f;
	public static final float VEL_DF = 1.0f;	//	味方ＤＦ能力補正
	public static final float VEL_MAX = 8.0f;

	public Vector3 position = new Vector3();
	public Vector3 position_last = new Vector3();	//	移動前の位置。衝突後などに戻したい場合に使う。

	public Vector3 velocity = new Vector3( 0.0f,0.0f,0.0f );

	public float angle = 0.0f;
	/**
	 * Unit facing vector kept in step with angle.
	 */
	public Vector2 vec = new Vector2( 1.0f, 0.0f );
	public float vel_max = VEL_MAX;	//	移動速度制限

	/**
	 * Becomes false once holding_tick drops below zero during an Update.
	 */
	private boolean holding = false;	//	ホールディング＝行動中かどうか
	/**
	 * When true at expiry, the hold is renewed for POSTHALTTICK; startHolding clears it, so it
	 * must be set after startHolding.
	 */
	public boolean posthalt = false;	//	ホールディング後のタクトが生じるかどうか
	private float holding_tick = 0.0f;	//	ホールディング時間
	public int holding_reason = HR_POSTHALT;	//	ホールディング理由

	public boolean readytorestart = false;	//	プレイヤーがリスタート行動可能かどうか
	public Vector3 destination = new Vector3( 0.0f,0.0f,0.0f );	//	リスタート目的地または目的方向
	public float destination_margin = 0.0f;	//	目的地と位置とのマージン

	//	役割・状況
	public boolean onside = true;	//	オンサイドならtrue
	public boolean moving = false;
	public boolean pressing = false;
	public int markingplayer = -1;
	public Vector2 tacticalpos = new Vector2();

	//	リスタート状況
	public boolean restartwall = false;
	public Vector2 restartwallpos = new Vector2();
	public boolean restartassist = false;
	public Vector2 restartassistpos = new Vector2();

	//		ユーザー操作状態保持
	public boolean absent = false;	//	不在か?
	public Vector2 lastkickedPos = new Vector2();	//	キックを行った位置
	public float lastkickedTick = 0.0f;	//	キックを行った位置の最終更新時刻
	public Vector2 seperatedvec = new Vector2();	//	ユーザー入力の方向ベクトル
	public boolean seperated = false;	//	ユーザーの制御下にある場合

	public float atr_agility = 1.0f;	//	反応(回転の速さを決定)
	public float atr_anticipation = 1.0f;	//	予測(ボールや相手のプレイヤーを見て、どこへ移動するかを決定するまでの思考能力に関するパラメータ)
	public float atr_ballcontrol = 1.0f;	//	技量(トラップ)

	public float atr_pace = 1.0f;	//	スピード(最大移動速度を決定)
	public float atr_kick = 1.0f;	//	キック精度
	public float atr_strongness = 1.0f;	//	強さ
	public float atr_air = 1.0f;	//	空中戦(身長に影響)

	/**
	 * Counts down only while positive, so -1 leaves it idle.
	 */
	public float tick_position = -1.0f;	//	ポジションのミスタイミング
	public float tick_dribble = -1.0f;	//	ドリブルのミスタイミング
	public float interval_positiondf = 0.05f;	//	ポジションを修正する間隔の基準、能力で決まる
	public float interval_positionof = 0.05f;	//	ポジションを修正する間隔の基準、能力で決まる
	public float delaytick_of = 0.f;	//	オフェンス側の場合の移動開始までのディレイ
	public float delaytick_df = 0.f;	//	ディフェンス側の場合の移動開始までのディレイ
	public float kickwait = 0.0f;	//	キック準備待ち時間、能力で決まる

	public int team_id;
	public int tactical_id;
	public float height;	//	身長、ヘッドの高さの限度
	public float anglepersec;	//	１秒あたりに回転できる角度。能力で決まる。


	public Player(){
	}

	//	コンストラクタ
	public Player( int t_id, int p_id, Vector3 pos, float atr_speed, float atr_power, float atr_technique ){
		this.team_id = t_id;
		this.tactical_id = p_id;
		this.position.set( pos );	//	位置
		this.position_last.set( pos );	//	位置
		this.atr_agility			= atr_speed;
		// Anticipation is the mean of the three inputs, for example 0.9, 0.6 and 0.3 give 0.6.
		this.atr_anticipation		= ( atr_speed+atr_power+atr_technique )*0.333333f;
		this.atr_ballcontrol		= atr_technique;
		this.atr_pace				= atr_speed;
		this.atr_kick				= atr_technique;
		this.atr_strongness			= atr_power*0.75f;
		this.atr_air				= atr_power;

		// Tactical id 0 gets a kick floor of 0.8, so kick 0.5 becomes 0.9, and a fixed strength of
		// 1.0.
		if( this.tactical_id==0 )
			this.atr_kick = ( 0.8f + this.atr_kick*0.2f );
		if( this.tactical_id==0 )
			this.atr_strongness = 1.0f;

		// Anticipation is clamped to at least 0.3, so the wait ranges from 1.0 at 0.3 or below
		// down to 0 at 0.7 or above; 0.5 gives 0.5.
		this.kickwait				= Math.max( 0.0f, 0.7f-Math.max( 0.3f, this.atr_anticipation ) )/0.39999998f;	//	0.7秒をベースに判断力で短縮

		// Pace 1 gives 8.0 and pace 0 gives 6.4.
		this.vel_max = VEL_MAX*( 0.8f + this.atr_pace*0.2f );	//	0.8～1.0 あたり
		// At anticipation 1 the correction intervals are 0.10 defending and 0.05 attacking; at 0
		// they are 0.75 and 0.50.
		this.interval_positiondf = ( 0.75f*1.0f - this.atr_anticipation*(0.65f) );
		this.interval_positionof = ( 0.50f*1.0f - this.atr_anticipation*(0.45f) );
		this.delaytick_of = ( 0.125f*1.0f + (1.0f-this.atr_anticipation)*0.125f );
		// At anticipation 1 the start delays are 0.125 attacking and 0.25 defending; lower
		// anticipation lengthens the defending delay more.
		this.delaytick_df = ( 0.25f*1.0f + (1.0f-this.atr_anticipation)*0.75f );
		this.height = HEIGHT + RADIUS*this.atr_air;
		// Agility 1 turns at 510 degrees per second and agility 0 at 150.
		this.anglepersec = 150.f + 360.f*( this.atr_agility*this.atr_agility );
		if( this.tactical_id==0 ){
			this.interval_positiondf = ( 0.30f - this.atr_anticipation*(0.20f) );
			this.height = HEIGHT + 0.75f;
		}
	}

	/**
	 * This variant leaves velocity, angle and posthalt untouched and simply ends an expired hold.
	 */
	public void Update( float delta ) {
		if( this.holding ) {
			this.holding_tick -= delta;
			if( this.holding_tick<0.0f ) this.holding = false;
		}

		this.position_last.set( this.position );

		this.position.x += this.velocity.x * delta;
		this.position.y += this.velocity.y * delta;

		// Maps the field from -35 to 35 in x and -52.5 to 52.5 in y onto cells, so the origin is
		// cell (10, 15); anything outside is clamped to the edge cells.
		this.cells_w	= Math.max( Math.min( (int)((this.position.x+35.0f)/3.5f), 19 ), 0 );	// 0～19
		this.cells_h	= Math.max( Math.min( (int)((this.position.y+52.5f)/3.5f), 29 ), 0 );	// 0～29

		//	ミスタイミング
		if( this.tick_position>0.0f  )
			this.tick_position -= delta;
		if( this.tick_dribble>0.0f  )
			this.tick_dribble -= delta;
	}

	//	更新（戻り値：目標方向との角度差がキック可能な範囲内ならtrue）
	public boolean Update( float in_len, Vector2 in_nor, boolean rotation, boolean ballowner, float delta ) {

		boolean anglewithin = false;
		float inlen = in_len;
		this.position_last.set( this.position );

		boolean towardtarget = true;
		// When posthalt is set, an expiring hold becomes a motionless HR_POSTHALT hold; since
		// startHolding clears posthalt, this extension happens once.
		if( this.holding ) {
			this.holding_tick -= delta;
			if( this.holding_tick<0.0f ){
				if ( this.posthalt )	//	ポストホールドモードならホールドを延長
					this.startHolding( 0.0f, this.vec, POSTHALTTICK, HR_POSTHALT );	//	上書きする
				else {
					this.holding = false;	//	ホールド終了
					this.seperated = false;
				}
			}
		}
		// During an HR_JUMP hold, velocity still follows the input but the facing is not changed,
		// because the turn and snap steps both require that no hold is active.
		if( !this.holding || this.holding_reason==Player.HR_JUMP )
		{
			float new_angle = in_nor.angle();
			float ratio = 1.0f;
			//	ユーザーコントロール状態を反映
			if( this.seperated || this.holding ){
				new_angle = this.seperatedvec.angle();	//	rotaion状態を上書き
				ratio = 0.5f;	//	ターン速度を半分に
			}

			if( !this.holding && ( rotation || this.seperated ) ){
				// Wraps the difference into -180..180, so a target of 350 from a facing of 10
				// becomes -20.
				float angle_dif = new_angle - this.angle;
				if( angle_dif>180.f ) angle_dif -= 360.f;
				else if( angle_dif<-180.f ) angle_dif += 360.f;

				// Caps the turn per frame; at 510 degrees per second and 1/60 s that is 8.5
				// degrees, or 4.25 at half rate. Speed is then scaled down, so a 90 degree gap
				// halves the input length.
				if( Math.abs( angle_dif ) > this.anglepersec*ratio*delta ){
					this.angle += Math.signum(angle_dif)*this.anglepersec*ratio*delta;
					this.vec.set( 1.0f, 0.0f );
					this.vec.rotate( this.angle );	//	移動方向を変更
					inlen = in_len*( 1.0f-Math.abs(angle_dif)/180.0f );	//	移動ベクトル量を方向変化の角度量に依存させる
					towardtarget = false;
				}
				// Uses the gap measured before this frame's turn; kick 1 allows 112.5 degrees.
				if( Math.abs( angle_dif )<112.5f*this.atr_kick ) anglewithin = true;
			}

			// When no limited step was needed, the facing snaps straight to the target direction.
			if( towardtarget && !this.seperated && !this.holding ){
				this.angle = new_angle;
				this.vec = in_nor;	//	回転中でない＋自由に動ける状態
			}
			// Motion follows in_nor rather than vec, so the player moves toward the input while
			// the facing may still lag.
			this.velocity.x = this.vel_max * inlen * in_nor.x;
			this.velocity.y = this.vel_max * inlen * in_nor.y;
		}

		this.position.x += this.velocity.x * delta;
		this.position.y += this.velocity.y * delta;

		this.cells_w	= Math.max( Math.min( (int)((this.position.x+35.0f)/3.5f), 19 ), 0 );	// 0～19
		this.cells_h	= Math.max( Math.min( (int)((this.position.y+52.5f)/3.5f), 29 ), 0 );	// 0～29

		//	ミスタイミング
		if( this.tick_position>0.0f  )
			this.tick_position -= delta;
		if( this.tick_dribble>0.0f  )
			this.tick_dribble -= delta;

		return anglewithin;
	}

	//	位置を直接指定
	public void fixPosition( float x, float y ) {
		// Does not update position_last or velocity.
		this.position.x = x;
		this.position.y = y;

		this.cells_w	= Math.max( Math.min( (int)((this.position.x+35.0f)/3.5f), 19 ), 0 );	// 0～19
		this.cells_h	= Math.max( Math.min( (int)((this.position.y+52.5f)/3.5f), 29 ), 0 );	// 0～29

	}

	/**
	 * Tactical id 0 or phase 0 gets full pace speed. For phase 1, the two-argument getVelocity
	 * always returns full pace, so the argument order does not matter.
	 */
	public void setVelocity( int velphase, Vector2 target, Vector2 bpos ) {
		float atrmax = 0.0f;

		if( this.tactical_id==0 || velphase==0 ){
			atrmax = Player.VEL_MAX * ( this.atr_pace*0.1f + 0.9f );
		}
		else if( velphase==1 ){
			atrmax = getVelocity( target, bpos );
		}
		else{
			// The ones digit picks the side and the tens digit picks attack or defence; any digit
			// other than 0 or 1 becomes 0, so 11 gives (1, 1) and 2 gives (0, 0).
			int topbottom	= velphase % 10;
			int offensive	= velphase%100 / 10;
			if( topbottom!=0 && topbottom!=1 ) topbottom = 0;	//	0か1で矯正
			if( offensive!=0 && offensive!=1 ) offensive = 0;	//	0か1で矯正
			//	最大速度を決める(4分の1～1.0くらい)
			float ratio = 0.f;
			// Defending on side 0, a target 26.25 ahead of the ball gives ratio 0.5, which is 5.0
			// before the pace factor. Attacking, the ratio is 1 whenever target y is at least 0.
			if( topbottom==0 ){
				if( offensive==0 )
					ratio = 1.f - Math.max( 0.f, Math.min( 52.5f, (target.y - bpos.y) ) )/52.5f;
				else
					ratio = ( Math.min( 0.f, target.y )+52.5f )/52.5f;
			}
			else{
				if( offensive==0 )
					ratio = 1.f - Math.max( 0.f, Math.min( 52.5f, (bpos.y - target.y) ) )/52.5f;
				else
					ratio = ( Math.min( 0.f, (-target.y) )+52.5f )/52.5f;
			}
			// Keeps speed between a quarter of and the full VEL_MAX.
			atrmax = Player.VEL_MAX * ( 0.25f + 0.75f*ratio );
			atrmax *= ( this.atr_pace*0.1f + 0.9f );	//	0.9-1.0倍のスピード
		}
		this.vel_max = atrmax;	//	速度決定
	}

	public float getVelocity( Vector2 bpos, Vector2 target ) {
		return getVelocity( bpos, target, true );
	}
	/**
	 * Without alwaysmax, speed drops with the angle between the directions to the target and to
	 * the ball; 180 degrees gives 0.75 of VEL_MAX before the pace factor.
	 */
	public float getVelocity( Vector2 bpos, Vector2 target, boolean alwaysmax ) {
		float atrmax = 0.0f;
		if( alwaysmax ){
			atrmax = Player.VEL_MAX * ( this.atr_pace*0.1f + 0.9f );	//	0.9-1.0倍のスピード
		}else{
			Vector2 pt = new Vector2( target ).sub( this.position.x, this.position.y );
			Vector2 pb = new Vector2( bpos ).sub( this.position.x, this.position.y );
			float angledif = Math.abs( pt.angle() - pb.angle() );
			if( angledif>180.f ) angledif = 360.f - angledif;
			atrmax = Player.VEL_MAX * ( 1 - 0.25f*angledif/180.f );	//最悪でも４分の３程度に
			atrmax *= ( this.atr_pace*0.1f + 0.9f );	//	0.9-1.0倍のスピード
		}
		return atrmax;
	}
	public float estimateVelocity( boolean ourball, Vector2 bpos, Vector2 target ) {
		//	味方がボール所持していれば最高速度を想定
		float atrmax = 0.0f;
		if( ourball )
			atrmax = Player.VEL_MAX*( 0.9f + 0.1f*this.atr_pace );	//	0.9-1.0のスピード
		else
			atrmax = getVelocity( target, bpos );
		return atrmax;
	}

	/**
	 * The hold actually ends on the next Update in which a positive delta takes the tick below
	 * zero.
	 */
	public void finishHolding() {
		this.holding_tick = 0.0f;
	}

	/**
	 * Overwrites velocity and facing from the given direction and clears posthalt.
	 */
	public void startHolding( float in_len, Vector2 in_nor, float holdingtick, int reason ) {

		float vel = this.vel_max;
		this.velocity.x = vel * in_len * in_nor.x;
		this.velocity.y = vel * in_len * in_nor.y;
		this.vec.set( in_nor );
		this.angle = in_nor.angle();

		this.holding		= true;
		this.holding_tick	= holdingtick;
		this.posthalt = false;
		this.holding_reason	= reason;
	}

	/**
	 * Ends the hold at once, without waiting for an Update.
	 */
	public void cancelHolding() {
		this.holding = false;
		this.holding_tick = -1.0f;
	}

	public boolean isHolding() {
		return this.holding;
	}

	public int getHoldingReason() {
		return this.holding_reason;
	}

	//	プレイヤーの位置を直前の位置に戻す
	public void UndoMove(){
		this.position.set( this.position_last );
	}

	//	ホールドの残り時間を返す
	public float getHoldingTick() {
		return ( this.holding ? this.holding_tick : 0.0f );
	}

	//	目的位置へ動き出すまでの時間(ホールド時間＋ターン時間＋攻守ディレイ)
	public float getDelayTick( int possessionteam, Vector2 target ) {
		return getDelayTick( possessionteam, target, true );
	}
	public float getDelayTick( int possessionteam, Vector2 target, boolean enableturndelay ) {
		//	possessionteam(今のボール所持チーム)によって攻守のディレイを切り替える
		float time = 0.0f;
		// A player already within RADIUS of the target gets zero; otherwise the delay is the
		// remaining hold plus the optional turn time plus the attacking or defending delay, chosen
		// by which team has the ball.
		if( target.dst( this.position.x, this.position.y )>=RADIUS ){	//	既に到着位置に居る場合を除外
			boolean enabledelay = true;
			if( enabledelay ){
				float turndelay = getHoldingTick() + ( !enableturndelay ? 0 : getTurnDelay( target ) );
				time = turndelay + ( possessionteam==this.team_id ? this.delaytick_of : this.delaytick_df );
			} else
				time = getHoldingTick() + ( !enableturndelay ? 0 : getTurnDelay( target ) );
		}
		return time;
	}

	//		ターン時間を返す
	public float getTurnDelay( Vector2 target ){
		// A standing player is charged at least 90 degrees of turn, so at 510 degrees per second
		// the minimum is about 0.176 s.
		Vector2 pt = new Vector2( target ).sub( this.position.x, this.position.y ).nor();
		float angle_dif = Math.abs( pt.angle() - this.angle );
		if( angle_dif>180.f ) angle_dif = 360.f - angle_dif;
		if( this.velocity.len2()==0.0f )	//	静止中は最低でも90度分のターン時間
			angle_dif = Math.max( 90.f, angle_dif );
		return angle_dif / this.anglepersec;	//	角度差を正対する所要時間へ

	}

	//		トラップ時間を返す
	public float getTrapTick( float ballposz, Vector3 bv ){
		float trapd = 0.0f;
		// A ball whose height rounds to 0 costs up to 0.25 depending on control. An airborne ball
		// scales with clamped height and speed: at height 2, speed 22.5 and control 0.5 it gives
		// 0.875.
		if( Math.round(ballposz)==0 )
			trapd = (1 - this.atr_ballcontrol) * 0.25f;
		else{
			float z = Math.max( 0.f, Math.min( 2.f, ballposz ) )/2.f;
			float v = Math.min( bv.len(), 22.5f )/22.5f;
			trapd = 0.25f + 1.25f*z*v*(1-this.atr_ballcontrol);
		}
		return trapd;
	}

}
