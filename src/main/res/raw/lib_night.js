function openVivoNightMode() {
    document.documentElement.style.backgroundColor = '#000000';
    document.body.style.backgroundColor = '#000000';
    document.body.style.color = '#E0E0E0';
}
function closeVivoNightMode() {
    document.documentElement.style.backgroundColor = '';
    document.body.style.backgroundColor = '';
    document.body.style.color = '';
}
