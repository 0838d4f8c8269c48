import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ActorSprite extends GameCanvas
{
  private int anchorX;
  private int anchorY;
  private int anchorZ;
  private int shakeOffset = 0;
  private int introTimer = 180;
  private int selectedIndex = -1;

  private boolean flashActive = false;

  private int counter = 0;

  public long elapsedTime;
  public static int instanceCount;
  
  /**
   * A non-null overlayImage replaces the message box, drawn at screen centre.
   */
  private void drawMessage() 
  {
    if ( overlayImage == null )
    {
      final int v = 1; 
      // Centres the box: a 240 wide screen and 200 wide box give 20.
      final int u = ( screenWidth - boxWidth ) >> v;
      graphics.setFont( messageFont );
      graphics.setColor( 2257915 );
      graphics.fillRect( u, boxTop, boxWidth, boxHeight );
      graphics.setColor( 0xffffff );
      int currentY = boxTop + 4;

      // counter is the first visible line; drawing stops at the first line whose bottom would pass
      // the box.
      for ( int i = counter; i < messageLines.size(); i++ )
      {
        currentY += lineHeight;
        if ( currentY > boxTop + boxHeight )
          return;
        graphics.drawString( (String) messageLines.elementAt( i ), u + ( boxWidth >> 1 ), currentY, Graphics.BOTTOM | Graphics.HCENTER );
      }
    } 
    else 
    {
      graphics.drawImage( overlayImage, screenWidth >> 1, screenHeight >> 1, Graphics.VCENTER | Graphics.HCENTER );
    }
  }
  
  private void drawTransitions()
  {
    if ( transitionIn )
    {
      graphics.setColor( 0x000000 );
      int x;
      for ( int i = 0; i < 10; i++ )
      {
        final int w;
        // Transition in: column i of 10, each 24 wide, shrinks 4 px per frame toward its right
        // edge, starting one frame after column i - 1; column 0 is fully open at step 6, column 9
        // at step 15.
        x = 24 - ( transitionStep - i ) * 4;
        if ( x >= 0 )
        {
          w = x > 24 ? 24 : x;
          graphics.fillRect( i * 24 + ( 24 - w ), 0, w, 240 );
        }
      }
      // Both transitions share transitionStep and end after step 23; it restarts at 1 because of
      // the increment that follows.
      if ( 22 < transitionStep )
      {
        transitionStep = 0;
        transitionIn = false;
      }
      transitionStep++;
    }
    drawScene();
    if ( transitionOut )
    {      
      graphics.setColor( 0x000000 );
      for ( int i = 0; i < 10; i++ )
      {
        if ( transitionStep - i > 0 )
        {          
          // Transition out: each column fills 4 px per frame from its left edge, capped at 24, one
          // frame after the column before.
          int w = ( transitionStep - i ) << 2;
          if ( w > 24 ) w = 24;
          graphics.fillRect( i * 24, viewTop, w, screenHeight );
        }
      }
      if ( 22 < transitionStep )  
      {
        transitionStep = 0;
        transitionOut = false;
      }
      transitionStep++;
    }
    if ( showPrompt )
    {
      // prompt text at the bottom of the message box
      drawOutlinedText( texts[51], screenWidth >> 1, boxTop + boxHeight - lineHeight - 2, 0xffffff, 0x0a0afa );
    }
  }


  public final void paint( Graphics g )
  {
    // Any Throwable while painting is swallowed, leaving the frame as far as it was drawn.
    try
    {
      graphics = g;
    
      paintFrame();
      
      if( debugMode )
      {
        final Font f = g.getFont();
        
        if ( debugOptions[1] )
        {
          final long fpsT = frameTime;
          // Frames per second from the average frame time, 40 ms gives 25; a zero time shows "??".
          String fps = fpsT != 0 ? String.valueOf( 1000 / fpsT ) : "??";
          fps = new StringBuffer( fps ).append( " fps" ).toString();
          
          g.setColor( 0 );
          // The backing box is six wide characters wide so the text stays readable.
          g.fillRect( 0, 0,  f.stringWidth( "XXXXXX" ), lineHeight );
          g.setColor( 0xffffff );
          g.drawString( fps, 0, 0, Graphics.TOP | Graphics.LEFT );
        }
        
        if ( debugOptions[3] )
        {
          String cds = new StringBuffer( Integer.toHexString( debugValues[0] ).toUpperCase() ).append( ", " ).
            append( Integer.toHexString( debugValues[1] ).toUpperCase() ).toString();
           
          final int l = f.stringWidth( cds );
          g.setColor( 0 );
          g.fillRect( screenWidth - l, 0, l, lineHeight );
          g.setColor( 0xffffff );
          g.drawString( cds, screenWidth, 0, Graphics.TOP | Graphics.RIGHT );
        }
      }
    }
    catch ( Throwable ignore )
    {
    }
  }


  // runs each active object's behaviour and removes those that are finished or out of view
  private void moveSprites()
  {
    spawnedCount = 0;
    int n = 0;
    // Stops after activeObjects live objects (slot 24 equal to 1) have been seen; objects spawned
    // during the pass join the count only after the loop.
    for ( int i = 0; ( i < objects.length ) && ( n < activeObjects ); i++ )
    {
      if ( objects[i][24] == 1 )
      {
        n++;
        currentObject = objects[i];
        handleSpriteEvent();
        // Type 17 in state 55 is never removed here.
        if ( ( currentObject[1] == 17 ) && ( currentObject[4] == 55 ) )
        {
          continue;
        }
        else if ( currentObject[0] <= 0 && currentObject[21] == 0 )
        {
          slotCleared[currentObject[20]] = true;
          slotActive[currentObject[20]] = false;
        }
        else if ( slotActive[currentObject[20]] || currentObject[1] >= 120 || currentObject[1] == 42 || currentObject[1] == 43 || currentObject[1] == 36 )
        {
          // Objects still in view stay; out of view, only those with slot 21 zero and a type below
          // 120 other than 42, 43, 36 and 53 are removed, freeing both slot 20 and slot 22.
          if ( !isOutOfView( currentObject ) )
            continue;
          if ( currentObject[21] == 0 && ( currentObject[1] < 120 && ( currentObject[1] != 42 && currentObject[1] != 43 && currentObject[1] != 36 && currentObject[1] != 53 ) ) )
          {
            slotActive[currentObject[20]] = false;
            slotActive[currentObject[22]] = false;
          }
          else 
            continue;
        }
        removeObject( i );
      }
    }
    activeObjects += spawnedCount;
  }


  private void updateState() throws Exception
  {    
    // Keys are dropped while suspended so presses don't act on resume.
    if( isSuspended() ) 
    {
      clearKeys();
      return;
    }    
  
    if ( paused )
    {  
      if ( gameState == 6 )
      {
        // pauseStart keeps the first paused time in state 6; pauseTime follows each paused frame.
        if ( pauseStart == 0 )
        {
          pauseStart = System.currentTimeMillis();
        }
        pauseTime = System.currentTimeMillis();
      }
      
      return;      
    }
        
    switch ( gameState )
    {
      case 1:
        updateLoading();
        break;
        
      case 2:
        previousCoins = coins;
        
        if ( skipStage )
        {
          fadeRequested = true;
          fadeDelay = 10;
          clearKeys();
          updateScene();
        }
        
        if ( freezeRequested )
        {
          fadeRequested = true;
          fadeDelay = 10;
          timerFrozen = true;
        }
        
        lastPosition[0] = currentColumn();
        // lastPosition[1] is stored one less than the row, so lastPosition[1] + 1 below is the row
        // from before prepareFrame moved the hero.
        lastPosition[1] = currentRow() - 1;        
        scrollDeltaX = 0;
        scrollDeltaY = 0;
        onLadder = false;
        onPlatform = false;
        hitPending = false;
        prepareFrame(); 
        
        // Flashes only when the row changed this frame and crossed the checkpoint band: from more
        // than 12 rows past checkpointRow to at or above it, or from below checkpointRow + 12 to
        // at or past it.
        if ( ( lastPosition[1] + 1 != currentRow() ) && ( ( lastPosition[1] > checkpointRow + 12 && currentRow() <= checkpointRow ) ||
          ( lastPosition[1] < checkpointRow + 12 && currentRow() >= checkpointRow ) ) )
        {
          flashActive = true;
        }
        
        if ( !playerDead ) 
        {
          spawnObjects();
          moveSprites();
        }
        
        if ( stageMode == 1 )
        {  
          updateAutoScroll();
        }

        if ( !playerDead )
        {
          updateHero();
        }
        else 
        {
          updateHeroDeath();
        }
        
        if ( hitPending )
        {
          applyHit();
        }
        updateParticles();
        updateEffects();
        invincibleTimer--;
        boostTimer--;
      
        // Checked for equality so setInvincible runs only on the frame the timer reaches 0; boost
        // below uses <= and reapplies the speeds every frame after it runs out.
        if ( invincibleTimer == 0 )
        {
         setInvincible( false );
        }
      
        if ( boostTimer <= 0 )
        {
          maxSpeed = 1536;
          acceleration = 12;
        }
    
        updateView();
        
        updateHud();

        frameCount++;

        // The clock ticks one second per 55 frames; it stops at 9:59 and calls onTimeUp instead of
        // reaching 10:00.
        if ( frameCount % 55 == 0 )
        {
          if ( timerFrozen )
          {
          }
          else 
          {
            clockSeconds = ( clockSeconds + 1 ) % 60;
            if ( clockSeconds == 0 )
            {
              if ( clockMinutes == 9 )
              {
                clockSeconds = 59;
                onTimeUp();
              }
              else 
                clockMinutes++;
            }
          }
        }
       
        // Applied after the tick, so the clock reads 0:00 for as long as clockReset stays set.
        if ( clockReset )
        {         
          clockSeconds = 0;
          clockMinutes = 0;
        }
        // previousCoins is taken at the start of the frame, so each of 100, 200 and 300 gives one
        // life when crossed, and a single frame can cross more than one.
        if ( !bonusDisabled && coins >= 100 && previousCoins < 100 )
        {
          sound.play( 7, 1, false );
          lives++;
        }
        if ( !bonusDisabled && coins >= 200 && previousCoins < 200 )
        {
          sound.play( 7, 1, false );
          lives++;
        }
        if ( !bonusDisabled && coins >= 300 && previousCoins < 300 )
        {
          sound.play( 7, 1, false );
          lives++;
        }
        if ( currentRow() < 32 && exitOpen && stageKind == 3 && stageMode == 1 )
        {
          holdingJump = false;
          holdingLeft = false;
          holdingRight = false;
          freezeRequested = false;
          moveX = 0;
          moveY = 0;
          pushX = 0;
          pushY = 0;

          checkpointReached = false;
          // Stages cycle 0 to 2; wrapping to 0 calls changeWorld before lastStage is built, so it
          // uses that worldIndex (stage 1 in world 2 gives 7).
          stageIndex = ( stageIndex + 1 ) % 3;
          if ( stageIndex == 0 )
          {
            changeWorld( true );
          }
          
          lastStage = (byte)( stageIndex + worldIndex * 3 );
          savedLives = (byte)lives;
          savedScore = score;
          if ( bestStage < lastStage )
          {
            bestStage = lastStage;
          }
          saveProgress();
          
          stageMode = stageModes[worldIndex][stageIndex];
          stageKind = stageKinds[worldIndex][stageIndex];
          
          loadStage();
          
          stageLoading = true;
          startLoading();
        }

        if ( lives <= 0 && playerDead )
        {
          gameOver = true;
          fullRedraw = true;
        }
        else if ( timeLimit && clockSeconds == 59 && clockMinutes == 9 ) 
        {
          fullRedraw = true;
          gameOver = true;
        }
        else 
          gameOver = false;

        break;

      case 3:
        if ( keys[0] )
        {
          if ( linkMode != 0 && ( stageIndex > 0 || worldIndex > 3 ) )
            return;
          stageMode = stageModes[worldIndex][stageIndex];
          stageKind = stageKinds[worldIndex][stageIndex];
          lives = 3;
          upgradeLevel = debugMode ? debugUpgradeLevel : 0;
          score = 0;
          stageLoading = true;
          startLoading();
        }
        else if ( keys[4] )
        {
          clearKeys();
          stageIndex = ( stageIndex + 1 ) % 3;
          if ( stageIndex == 0 || worldIndex == 6 )
          {
            changeWorld( true );
          }
        } 
        else if ( keys[3] )
        {
          clearKeys();
          // Adding 2 modulo 3 steps back one stage, so 0 becomes 2 and the world changes
          // backwards.
          stageIndex = ( stageIndex + 2 ) % 3;
          if ( stageIndex == 2 )
          {
            changeWorld( false );
          } 
        }
        
        // World 6 has only stage 0.
        if ( worldIndex == 6 )
        {
          stageIndex = 0;
        }
        
        break;
        
      case 6:
        frameCount++;
        updateIntro();
        
        break;
        
      case 7:
        updateMenu();
        break;
        
      case 9:
        // Credits advance at most every 250 ms and only after a frame that was painted.
        if ( framePainted && System.currentTimeMillis() - elapsedTime > 250 )
        {
          elapsedTime = System.currentTimeMillis();
          advanceCredits();
        }
        break;
        
      case 10: 
        idleTimer = 0;
        blinkPhase = (byte)((blinkPhase + 1) % 24);

        if ( keys[0] )
        {
          playSelectSound();
          if ( menuChoice == 0 )
          {
            gameState = 2;
            playing = true;
            fadeRequested = true;
            fadeDelay = 10;
            fullRedraw = true;
            gameStarted = true;
            setInvincible( false );
            resetTiming();
          }
          else 
          {
            gameState = 11;
          }
        }
        else if ( keys[1] || keys[2] )
        {
          // Toggles menuChoice between 0 and 1.
          menuChoice = ( menuChoice + 1 ) & 1;
        }

        clearKeys();

        break;
        
      case 11: 
        idleTimer = 0;
        blinkPhase = (byte)((blinkPhase + 1 ) % 24);

        if ( keys[0] )
        {
          if ( menuChoice == 0 )
          {
            enterState( 3 );
            holdingLeft = false;
            holdingRight = false;
            moveX = 0;
            moveY = 0;
            pushX = 0;
            pushY = 0;
          }
          else 
          {
            clearKeys();
            gameState = 10;
            fadeRequested = true;
            fadeDelay = 10;
            fullRedraw = true;
          }
        }
        else if ( keys[1] )
        {
          clearKeys();
          menuChoice = ( menuChoice + 1 ) & 1;
        }
        else if ( keys[2] )
        {
          clearKeys();
          menuChoice = ( menuChoice + 1 ) & 1;
        }

        break;
      case 12: 
        if ( keys[2] && counter > 0 )
        {
          counter--;
          keys[2] = false;
        }
        else if ( keys[1] && counter < messageLines.size() - ( boxHeight - 4 ) / lineHeight ) 
        {
          counter++;
          keys[1] = false;
        }
        break;
        
    }

    // Skipped by the early returns for suspended, paused and link-blocked frames.
    updateKeys();
  }
  
  public final void run()
  {
    try
    {
    init();

    instanceCount = 0;
    startTime = System.currentTimeMillis();
    while ( true ) // game loop
    {
      // the clock sync only counts while a stage is being played
      if( linkMode != 0 ) 
        syncClock = ( gameState == 2 );

      // after a long stall the frame timing starts over
      if ( System.currentTimeMillis() - lastFrameTime > 5000 ) 
        resetTiming();
      // Taken before updateState, so the padding sleep below covers update and paint together.
      lastFrameTime = System.currentTimeMillis();

      updateState();

      tickCount++;
      // The schedule is tickCount * frameDelay ms since startTime, so with frameDelay 50 the 100th
      // tick is due at 5000 ms.
      expectedTime = tickCount * frameDelay;
      actualTime = System.currentTimeMillis() - startTime;
      // painting is skipped while behind schedule, at most 8 frames in a row
      if ( frameTime < expectedTime - actualTime || instanceCount > 7 || gameState == 1 )
      {
        instanceCount = 0;
        updateAnimations();
        long l1 = System.currentTimeMillis();
        repaint();
        serviceRepaints();
        long l2 = System.currentTimeMillis() - l1;
        paintCount++;
        frameTime = averageFrameTime( frameTime, l2, frameIndex++ );
        Thread.yield(); 
                
        if ( gameState != 1 )
        {
          try
          {
            Thread.sleep( 35 );
          } 
          catch ( Exception exception ) {}
        }
       
        l1 = System.currentTimeMillis();
        // Pads the loop out to frameDelay ms, or frameDelay + 7 while loading, after the fixed 35
        // ms sleep.
        if ( l1 - lastFrameTime < frameDelay + ( gameState == 1 ? 7 : 0 ) )
        {
          try
          {
            Thread.sleep( ( frameDelay + ( gameState == 1 ? 7 : 0 ) ) - ( l1 - lastFrameTime ) );
          } 
          catch ( Exception exception ) {}
        }
        
        framePainted = true;
      }
      else
      {
       instanceCount++;
       framePainted = false;
      }
     
      
      // time warning sound
      if ( timeLeft < 550 && ( timeLeft / 55 ) % 2 == 1 && warningPending )
      {
        sound.play( 17, 1, false );
        warningPending = false;
      }

      if ( syncClock ) 
      {
        // syncTime adds the ms since this loop began; at 60 s it restarts and clients are synced.
        syncTime += System.currentTimeMillis() - lastFrameTime;
      
        if ( syncTime >= 60000 )
        {
          syncTime = 0;
          syncClients();
        }
      }

      // While syncTime is at least 55000, every loop grows frameDelay by a sixteenth (48 becomes
      // 51) and this compounds; nothing in this loop lowers it again.
      if ( syncTime >= 55000 ) 
      {
        frameDelay += frameDelay >> 4; // stretch the frame period before the next sync
      }
    }
    } 
    catch ( Throwable ignore )
    {
    }
  }


  /**
   * Runs the behaviour for currentObject's type; many types act only while isInRange passes, and
   * exceptions are swallowed so one object can't stop the pass.
   */
  private void handleSpriteEvent()
  {
    try
    {
      switch ( currentObject[1] )
      {
        case 135:
          updateExit();
          break;
          
        case 145:
          updateMarker();
          return;
          
        case 92:
        case 93:
          checkPlayerContact();
          break;
          
        case 125:
          updateBonus();
          break;
          
        case 2:
          if ( isInRange( currentObject[2], currentObject[3], 16, 16 ) ) 
            updatePlayer();
          else 
            return;
          break;
          
        case 15:
          updateTrigger();
          break;
          
        case 3:
          updateBossAttack();
          break;
          
        case 53:
          updateAttackSequence();
          break;
          
        case 23:
          updateEnemy(); 
          break;
          
        case 16:
          updateOrbit();
          break;

        case 17:
          updateState2();
          break;
          
        case 62:
          updateState2();
          break;
    
        case 73:
          updateChase();
          break;
          
        case 63:
        case 69:
        case 68:
        case 67:
        case 66:   
        case 64:
        case 1:
        case 65:
        case 0:
          if ( currentObject[5] == 0 && !isInRange( currentObject[2], currentObject[3], 8, -1 ) ) 
            return;
          updateHitState();
          break;
          
        case 60:
          updateMovement2();
          break;
          
        case 54:
          moveActor();
          break;
          
        case 28:
          updatePosition();
          break;
          
        case 29:
          updatePathPosition();
          break;

        case 26:
          if ( isInRange( currentObject[2], currentObject[3], 32, 100 ) ) 
            checkWallCollisions();
          else 
            return;
          break;
          
        case 83:
          updateEnemyMovement();
          break;

        case 43:
          if ( currentObject[4] < 10 && isInRange( currentObject[2], currentObject[3], 16, 16 ) ) 
            updatePhysics();
          else 
            return;
          break;
          
        case 48:
          updateCollisionResponse();
          break;
        case 20:
          if ( isInRange( currentObject[2], currentObject[3], 16, -1 ) )
            checkProjectileHits();
          else
            return;
          break;
          
        case 24:
          if ( isInRange( currentObject[2], currentObject[3], 128, 16 ) )
            moveAlongGround();
          else
            return;
          break;

        case 88:
          followPath();
          break;

        case 18:
          if ( isInRange( currentObject[2], currentObject[3], 16, 32 ) ) 
            bumpWallsSideways();
          else 
            return;
          break;

        case 75:
          spawnTimedEffect();
          break;
          
        case 30:
          if ( isInRange( currentObject[2], currentObject[3], 32, 64 ) ) 
            updateTargetSpeed();
          else 
            return;
          break;

        case 31:
          if ( isInRange( currentObject[2], currentObject[3], 32, 32 ) ) 
            updateWaveOffset();
            else return;
          break;

        case 33:
          // Checks two points 40 px to either side of the object.
          if ( isInRange( currentObject[2] + 40, currentObject[3], 32, 16 ) || isInRange( currentObject[2] - 40, currentObject[3], 32, 16 ) )
            checkGhostCollisions();
          else
            return;
          break;

        case 19:
          orbitAndCollide();
          break;

        case 91:
          if ( isInRange( currentObject[2], currentObject[3], 32, 42 ) ) 
            updateAimAndCamera();
          else 
            return;
          break;

        case 74:
          updateSpinner();
          break;

        case 51:
          updateTurret();
          break;

        case 82:
          spawnPeriodicShot();
          break;

        case 72:
          tick();
          break;

        case 47:
          // Upgrades are added only while upgradeLevel is below 6.
          if ( upgradeLevel < 6 )
            addUpgrade();
          else 
            return;
          break;

        case 80:
          if ( isInRange( currentObject[2], currentObject[3], 24, 24 ) ) 
            updateAttackRange();
          else 
            return;
          break;

        case 81:
          updateSwitch();
          break;

        case 84:
          updatePlatform();
          break;

        // These types have no per-frame behaviour.
        case 12:
        case 38:
        case 52:
        case 76:
          break;

        case 49: 
          updateSpringChain();
          break;

        case 87:
          updateFlyer();
          break;

        case 85:
          updateCrusher();
          break;
 
        case 50: 
          updateDropper(); 
          break;

        case 9: 
          updateFacing(); 
          break;

        case 46:
          if ( isInRange( currentObject[2], currentObject[3], 32, 32 ) ) 
            updateIdleFrame();
          else 
            return;
          break;

        case 45:
          if ( isInRange( currentObject[2], currentObject[3], 32, 32 ) ) 
            updateIdle();
          else 
            return;
          break;

        case 25:
          updateStateCycle(); 
          break;

        case 21:
          updateVerticalLanes(); 
          break;

        case 44:
          updateActivation(); 
          break;

        case 22:
          if ( isInRange( currentObject[2], currentObject[3], 96, 64 ) ) 
            alignToPlayerX();
          else 
            return;
          break;

        case 35:
          updateMovement(); 
          break;

        case 36:
          updateTargetTracking(); 
          break;

        case 55:
          updateEffectSequence(); 
          break;

        case 34:
          updateTrail();
          break;

        case 32:
          updateMovementByState(); 
          break;

        default:
          break;
      };
    }
    catch ( Exception exception ) 
    {
    }
  }
  
}
