/**
 * Holds one scripted event: requirements checked against the owning Level's flags, flag
 * assignments, coded events, messages, map cell edits, an optional fight and a follow-up action.
 * The constructor leaves every list null, and the caller sizes the arrays before the add methods
 * fill them. run is called repeatedly and advances a phase counter. Phase 0 fires symbol events,
 * and phases 0 and 1 show messages one per call, grant rewards once and may start a fight. Phase 2
 * applies flags, events and cell edits, and phase 6 performs the action, deactivates the owner and
 * can activate the entry whose id equals nextId.
 */
public final class ScriptBlock
{
    public int column;
    public int row;
    public int id;
    public byte trigger;
    /**
     * Index of the next message to show; rewound by reset.
     */
    public byte messageCursor;
    /**
     * 0 and 1 show messages and rewards, 2 applies effects, and 6 performs the action. Values 3 to
     * 5 do nothing.
     */
    private byte phase;
    /**
     * Set to 1 once rewards are handed out. reset does not clear it, so rewards are granted once
     * per block.
     */
    public byte repeatFlag;
    /**
     * Pairs of [flag id, required value]. Only ids below 1000 are tested, and id 0 is skipped.
     */
    public short[][] requirements;
    public int requirementCount;
    /**
     * Pairs of [flag id, value] written into the owner's flags in phase 2; id 0 is skipped.
     */
    public short[][] variableSets;
    public int variableSetCount;
    /**
     * Pairs of [code, value]. The thousands digit picks the kind: 1 effects (with 1999 special), 2
     * items, 3 symbols, 4 stage, 5 counters 0 to 4.
     */
    public short[][] eventList;
    public int eventCount;
    public String[] messages;
    public byte[] messageDurations;
    public int messageCount;
    /**
     * Rows of six bytes: [0] tile, [1] column, [2] row, [3] sprite, [4] blocked flag, [5] height.
     * run passes them to setCell in that mapping.
     */
    public byte[][] spriteList;
    public byte spriteCount;
    /**
     * 0 moves the hero and 1 or 2 place it; -1 means no action. The target is a level or place
     * index, with a position.
     */
    public byte actionType;
    public byte actionTarget;
    public short actionX;
    public short actionY;
    /**
     * Id of the entry to activate after the action, or -1 for none.
     */
    public int nextId;
    /**
     * [0] is the enemy type, with -1 meaning no fight. The other two bytes are stored as given.
     */
    public byte[] fight;

    public ScriptBlock()
    {
        column = 0;
        row = 0;
        id = -1;
        trigger = 0;
        messageCursor = 0;
        phase = 0;
        repeatFlag = 0;
        fight = new byte[3];
        fight[0] = -1;
        fight[1] = -1;
        fight[2] = -1;
        requirements = null;
        requirementCount = 0;
        variableSets = null;
        variableSetCount = 0;
        messages = null;
        messageDurations = null;
        messageCount = 0;
        eventList = null;
        eventCount = 0;
        actionType = -1;
        actionTarget = -1;
        actionX = -1;
        actionY = -1;
        spriteList = null;
        spriteCount = 0;
        nextId = -1;
    }

    /**
     * No capacity check: requirements must already be sized for every call. The same holds for the
     * other add methods.
     */
    public final void addRequirement(final int _varId, final int _value)
    {
        requirements[requirementCount][0] = (short)_varId;
        requirements[requirementCount][1] = (short)_value;
        requirementCount++;
    }

    public final void addVariableSet(final int _varId, final int _value)
    {
        variableSets[variableSetCount][0] = (short)_varId;
        variableSets[variableSetCount][1] = (short)_value;
        variableSetCount++;
    }

    public final void addMessage(final String _text, final int _duration)
    {
        messages[messageCount] = _text;
        messageDurations[messageCount] = (byte)_duration;
        messageCount++;
    }

    public final void addEvent(final int _varId, final int _value)
    {
        eventList[eventCount][0] = (short)_varId;
        eventList[eventCount][1] = (short)_value;
        eventCount++;
    }

    public final void setAction(final int _type, final int _level, final int _x, final int _y)
    {
        actionType = (byte)_type;
        actionTarget = (byte)_level;
        actionX = (short)_x;
        actionY = (short)_y;
    }

    /**
     * Every value is cast to byte, so each must fit in -128..127.
     */
    public final void addSprite(final int _spriteId, final int _x, final int _y, final int _imageId, final int _w, final int _h)
    {
        spriteList[spriteCount][0] = (byte)_spriteId;
        spriteList[spriteCount][1] = (byte)_x;
        spriteList[spriteCount][2] = (byte)_y;
        spriteList[spriteCount][3] = (byte)_imageId;
        spriteList[spriteCount][4] = (byte)_w;
        spriteList[spriteCount][5] = (byte)_h;
        spriteCount++;
    }

    public final void setFight(final int _enemyType, final int _arg1, final int _arg2)
    {
        fight[0] = (byte)_enemyType;
        fight[1] = (byte)_arg1;
        fight[2] = (byte)_arg2;
    }

    /**
     * Returns true when no list was allocated. Otherwise every flag requirement must match.
     * Example: {12, 1} passes only when flags[12] is 1.
     */
    public final boolean checkRequirements(final Level _owner)
    {
        if(requirements == null)
            return true;
        for(int i = 0; i < requirementCount; i++)
            if(requirements[i][0] != 0)
                switch(requirements[i][0] / 1000)
                {
                case 0: // '\0'
                    if(_owner.flags[requirements[i][0]] != requirements[i][1])
                        return false;
                    break;
                }

        return true;
    }

    /**
     * Rewinds the messages and phase so run starts over. repeatFlag is kept.
     */
    public final void reset()
    {
        messageCursor = 0;
        phase = 0;
    }

    public final void run(final Level _owner, final GameScreen2 _mc)
    {
        switch(phase)
        {
        case 0: // '\0'
            // Only code 3000 acts in phase 0; its value goes to showSymbol.
            for(int i = 0; i < eventCount; i++)
                switch(eventList[i][0] - 3000)
                {
                default:
                    break;

                case 0: // '\0'
                    GameScreen2.showSymbol(eventList[i][1]);
                    break;
                }

            // The break falls through to the message loop, so the first message shows on this same
            // call.
            phase++;
            break;

        // Phase 1 goes straight to the message loop below.
        case 1: // '\001'
            break;

        case 2: // '\002'
            int varIdx;
            for(varIdx = 0; varIdx < variableSetCount; varIdx++)
                if(variableSets[varIdx][0] != 0)
                    _owner.flags[variableSets[varIdx][0]] = (byte)variableSets[varIdx][1];

            for(int i = 0; i < eventCount; i++)
                switch(eventList[i][0] / 1000)
                {
                // Code 4000 sets the stage from its value.
                case 4: // '\004'
                    switch(eventList[i][0] - 4000)
                    {
                    case 0: // '\0'
                        GameScreen2.setStage((byte)eventList[i][1]);
                        break;
                    }
                    break;

                // Codes 5000 to 5004 set the counter at their offset. Example: {5002, 7} sets
                // counters[2] to 7.
                case 5: // '\005'
                    switch(eventList[i][0] - 5000)
                    {
                    case 0: // '\0'
                    case 1: // '\001'
                    case 2: // '\002'
                    case 3: // '\003'
                    case 4: // '\004'
                        _owner.counters[eventList[i][0] - 5000] = (byte)eventList[i][1];
                        break;
                    }
                    break;

                // Code 1999 is handled only here. A value within magicLabels adds that item, with
                // a message only when addItem accepts it. Values 88, 89 and 90 refill life, refill
                // magic, or enter result mode and deactivate the owner.
                case 1: // '\001'
                    if(eventList[i][0] - 1000 == 999)
                        if(eventList[i][1] >= 0 && eventList[i][1] < GameTables.magicLabels.length)
                        {
                            if(GameScreen2.cursor.addItem((byte)eventList[i][1]))
                                _mc.showMessage(new StringBuffer(String.valueOf(GameStrings.getKey3)).append(GameTables.magicLabels[eventList[i][1]][0]).toString(), 10, 0xffff00, 0xffffff);
                        } else
                        {
                            switch(eventList[i][1])
                            {
                            case 88: // 'X'
                                _mc.showMessage(GameStrings.lifeRecoverText, 10, 0xffff00, 0xffffff);
                                GameScreen2.cursor.life = GameScreen2.cursor.maxLife;
                                break;

                            case 89: // 'Y'
                                _mc.showMessage(GameStrings.magicRecoverText, 10, 0xffff00, 0xffffff);
                                GameScreen2.cursor.magic = GameScreen2.cursor.maxMagic;
                                break;

                            case 90: // 'Z'
                                _mc.enterResultMode();
                                _owner.deactivate();
                                break;
                            }
                        }
                    break;
                }

            // The cell argument order passes [2] as the row and [1] as the column, matching
            // setCell's swapped parameters.
            for(int i = 0; i < spriteCount; i++)
                _owner.owner.setCell(spriteList[i][0], spriteList[i][3], spriteList[i][4], spriteList[i][2], spriteList[i][1], spriteList[i][5]);

            // Skips phases 3 to 5; the action runs on the next call.
            phase = 6;
            return;

        case 3: // '\003'
            return;

        case 4: // '\004'
            return;

        case 5: // '\005'
            return;

        case 6: // '\006'
            switch(actionType)
            {
            case 0: // '\0'
                if(actionTarget < 0)
                    break;
                // The same level moves the hero at once, while another level queues the move
                // there.
                if(actionTarget == _owner.owner.levelIndex)
                    _mc.moveHero(actionX, actionY);
                else
                    _mc.queueMove(actionTarget, actionX, actionY);
                break;

            case 1: // '\001'
                // Placement happens only for targets 0 to 3.
                if(actionTarget >= 0 && actionTarget <= 3)
                    _mc.placeHero(actionTarget, actionX, actionY);
                break;

            case 2: // '\002'
                GameScreen2.placeHero(actionTarget, (int)actionX, (int)actionY);
                break;
            }
            // Deactivates first, then activates the first entry whose id equals nextId.
            _owner.deactivate();
            if(nextId >= 0)
            {
                for(int i = 0; i < _owner.entryCount; i++)
                    if(_owner.entries[i].id == nextId)
                    {
                        _owner.activate(i);
                        return;
                    }

            }
            return;

        default:
            return;
        }
        // phases 0 and 1: show one pending message per call, then hand out rewards
        while(messageCursor < messageCount)
        {
            // Null entries are skipped without ending the call.
            if(messages[messageCursor] != null)
            {
                // Shows one message per call and returns, so each later call shows the next.
                _mc.showMessage(messages[messageCursor], messageDurations[messageCursor], false);
                messageCursor++;
                return;
            }
            messageCursor++;
        }
        // Rewards run only once. After they are granted, the method returns, and the next call
        // goes on to the fight and phase 2.
        if(repeatFlag == 0)
        {
            boolean _unlocked = false;
            for(int i = 0; i < eventCount; i++)
                if(eventList[i][0] != 1999)
                    switch(eventList[i][0] / 1000)
                    {
                    // A positive value adds effect uses with a message. A negative value triggers
                    // the effect by its absolute value. Zero does neither but still counts as
                    // granted. Example: {1003, 2} adds 2 uses of effect 3.
                    case 1: // '\001'
                        if(eventList[i][1] > 0)
                        {
                            _mc.showMessage(new StringBuffer(String.valueOf(GameStrings.getKey1)).append(GameTables.effectLabels[eventList[i][0] - 1000][0]).append(GameStrings.xSuffix1).append(eventList[i][1]).toString(), -1, true);
                            GameScreen2.cursor.addEffectTimes(eventList[i][0] - 1000, eventList[i][1]);
                        } else
                        if(eventList[i][1] < 0)
                            GameScreen2.cursor.triggerEffects(eventList[i][0] - 1000, -eventList[i][1]);
                        _unlocked = true;
                        break;

                    // Only positive counts add items, where the item index is code minus 2000.
                    case 2: // '\002'
                        if(eventList[i][1] > 0)
                        {
                            _mc.showMessage(new StringBuffer(String.valueOf(GameStrings.getKey2)).append(GameTables.itemNames[eventList[i][0] - 2000]).append(GameStrings.xSuffix2).append(eventList[i][1]).toString(), -1, true);
                            GameScreen2.cursor.addBucketTimes(eventList[i][0] - 2000, eventList[i][1]);
                            _unlocked = true;
                        }
                        break;
                    }

            // Returns with phase still 1, so the fight and phase change wait for one more call.
            if(_unlocked)
            {
                repeatFlag = 1;
                return;
            }
        }
        // A non-negative enemy type starts the fight and switches the screen to state 5.
        if(fight[0] >= 0)
        {
            _mc.prepareFight(fight[0], true);
            _mc.state = 5;
        }
        // The next call applies flag sets, events and cell edits.
        phase = 2;
    }
}
