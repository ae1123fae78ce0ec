import React from 'react';
import { Button, Card as Tile } from './Button';
import * as UI from './Button';

export default function App() {
    const save = () => console.log('saved');
    return (
        <UI.Panel>
            <Tile title="Welcome" />
            <Button label="Save" onClick={save} />
            <UI.Button label="Cancel" onClick={save} disabled />
            <UI.TextInput hint="Name" />
        </UI.Panel>
    );
}

export const PrimaryButton = Button;
