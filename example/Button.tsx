import React from 'react';

interface ButtonProps {
    label: string;
    onClick?: () => void;
}

// A React.FC
export const Button: React.FC<ButtonProps> = (props: ButtonProps) => (
    <button onClick={props.onClick}>{props.label}</button>
);

// A function that returns JSX
export function Card(props: CardProps) {
    return <div className="card">{props.title}</div>;
}

// A class component
export class Panel extends React.Component<PanelProps> {
    render() {
        return <section>{this.props.children}</section>;
    }
}

// A component made with forwardRef
export const TextInput: React.ForwardRefExoticComponent<InputProps> = React.forwardRef((props: InputProps, ref) => (
    <input ref={ref} placeholder={props.hint} />
));
